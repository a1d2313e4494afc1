package com.jetbrains.swift.codeinsight.resolve.mapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class ArgumentResult {
  private final boolean myValid;

  /**
   * A private constructor means only the nested result kinds can extend this class.
   */
  private ArgumentResult(boolean valid) {
    myValid = valid;
  }

  public abstract void accept(ArgumentResultVisitor visitor);

  public boolean isValid() {
    return myValid;
  }

  public static final class Skipped extends ArgumentResult {
    private Skipped(boolean valid) {
      super(valid);
    }

    /**
     * The constructor is private, so these two are the only Skipped instances.
     */
    public static final Skipped valid = new Skipped(true);
    public static final Skipped invalid = new Skipped(false);

    @Override
    public void accept(ArgumentResultVisitor visitor) {
      visitor.visitSkipped(this);
    }
  }

  public static class Argument extends ArgumentResult {
    private final int myArgument;

    public Argument(int index, boolean valid) {
      super(valid);
      myArgument = index;
    }

    public int getArgument() {
      return myArgument;
    }

    @Override
    public void accept(ArgumentResultVisitor visitor) {
      visitor.visitArgument(this);
    }
    
    public static Argument of(int arg, boolean valid) {
      return new ArgumentResult.Argument(arg, valid);
    }
  }

  public static class Variadic extends ArgumentResult {
    private final List<Integer> myArgs;

    public Variadic(@NotNull List<Integer> args, boolean valid) {
      super(valid);
      // Copies the list, so later changes to the caller's list don't show here. The stored list is
      // read-only.
      myArgs = Collections.unmodifiableList(new ArrayList<>(args));
    }

    @NotNull
    public List<Integer> getArguments() {
      return myArgs;
    }

    @Override
    public void accept(ArgumentResultVisitor visitor) {
      visitor.visitVariadic(this);
    }
    
    public static Variadic of(@NotNull List<Integer> arguments, boolean valid) {
      return new ArgumentResult.Variadic(arguments, valid);
    }
  }
}
