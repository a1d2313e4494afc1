/*
 * Collects how call arguments map onto parameters, then freezes the result as a
 * SwiftCallArgumentMap. Each parameter slot starts as an invalid skip and later holds an
 * ArgumentResult, or a raw list of argument indices while a variadic is being filled. A separate
 * list per argument records the parameter indices it could fit. setState must run before build.
 * The returned map reads the builder's arrays directly rather than a copy.
 */
package com.jetbrains.swift.psi.impl.types.sequence;

import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.mapping.ArgumentResult;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType;

import gnu.trove.TIntArrayList;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MapBuilder<State> {
  
  /**
   * One slot per parameter; typed Object because a variadic slot holds a List<Integer> between
   * startVariadic and finishVariadic.
   */
  private final Object[] myMapping;
  /**
   * Indexed by argument position, each list holding candidate parameter indices.
   */
  private final TIntArrayList[] myPossibleParameters;
  private State myState;

  public MapBuilder(@NotNull SwiftSequencedType parameters, @NotNull SwiftSequencedType arguments) {
    myMapping = new Object[parameters.itemCount()];
    // Parameters never assigned report an invalid skip.
    Arrays.fill(myMapping, ArgumentResult.Skipped.invalid);
    myPossibleParameters = new TIntArrayList[arguments.itemCount()];
    for (int i = 0; i < myPossibleParameters.length; i++) {
      myPossibleParameters[i] = new TIntArrayList();
    }
  }

  public void set(final int index, final int arg, boolean isValid) {
    myMapping[index] = ArgumentResult.Argument.of(arg, isValid);
  }

  @SuppressWarnings("UnusedDeclaration")
  public void setOptional(final int index) {
    myMapping[index] = ArgumentResult.Skipped.valid;
  }

  /**
   * Must be followed by appendToVariadic and finishVariadic for the same index; appending without
   * it fails the cast to List.
   */
  public void startVariadic(final int index) {
    myMapping[index] = ContainerUtil.newArrayList();
  }

  public void appendToVariadic(final int index, final int arg) {
    @SuppressWarnings({"UnnecessaryLocalVariable", "unchecked"})
    final List<Integer> variadics = (List<Integer>) myMapping[index];
    variadics.add(arg);
  }

  public void finishVariadic(final int index) {
    @SuppressWarnings({"UnnecessaryLocalVariable", "unchecked"})
    final List<Integer> variadics = (List<Integer>) myMapping[index];
    // The finished variadic is always marked valid.
    myMapping[index] = ArgumentResult.Variadic.of(variadics, true);
  }

  public void addPossibleParameter(int argumentIndex, int possibleParameterIndex) {
    myPossibleParameters[argumentIndex].add(possibleParameterIndex);
  }

  public void setState(@NotNull State state) {
    myState = state;
  }

  public @NotNull SwiftCallArgumentMap<State> build() {
    assert myState != null;

    return new MySwiftCallArgumentMap();
  }

  private class MySwiftCallArgumentMap implements SwiftCallArgumentMap<State> {

    @NotNull
    @Override
    public ArgumentResult getMapping(final int parameterIndex) {
      final Object o = myMapping[parameterIndex];
      // A variadic slot still holding a raw list reads as an invalid skip.
      final ArgumentResult result = (o instanceof ArgumentResult) ? ((ArgumentResult) o) : ArgumentResult.Skipped.invalid;
      return result;
    }

    @Override
    public int getParameter(int argument) {
      // Linear scan returning the first parameter whose single or variadic mapping holds the
      // argument, else -1; e.g. slots [Argument 0, Variadic [1, 2]] give 1 for argument 2.
      for (int i = 0; i < myMapping.length; i++) {
        Object o = myMapping[i];
        if (o instanceof ArgumentResult.Argument) {
          if (((ArgumentResult.Argument) o).getArgument() == argument) {
            return i;
          }
        }
        else if (o instanceof ArgumentResult.Variadic) {
          for (Integer integer : ((ArgumentResult.Variadic)o).getArguments()) {
            if (integer.equals(argument)) {
              return i;
            }
          }
        }
      }
      return -1;
    }

    @Override
    public TIntArrayList getPossibleParameters(int argument) {
      // Returns a copy, so callers cannot alter the builder's list.
      return (TIntArrayList)myPossibleParameters[argument].clone();
    }

    @Override
    @NotNull
    public State getState() {
      State state = myState;
      return state;
    }
  }
}
