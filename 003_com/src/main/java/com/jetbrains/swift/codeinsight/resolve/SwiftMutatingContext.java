package com.jetbrains.swift.codeinsight.resolve;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftMutatingContext {

  SwiftMutatingContext IGNORE = Ignore.INSTANCE;
  SwiftMutatingContext NONE = None.INSTANCE;

  boolean isMutated();

  boolean canMutateSymbol(@NotNull SwiftSymbol symbol);

  boolean canSymbolMutateContext(@NotNull SwiftSymbol symbol);

  /**
   * Each call returns a new context. dependentExpression may be null.
   */
  static @NotNull SwiftMutatingContext createForExpression(@NotNull SwiftExpression expression, @Nullable SwiftExpression dependentExpression) {
    return new SwiftMutatingContextImpl(expression, dependentExpression);
  }

  /** Mutation is not checked: nothing counts as mutated, and every symbol may mutate and be mutated. */
  final class Ignore implements SwiftMutatingContext {
    public static final Ignore INSTANCE = new Ignore();

    private Ignore() {}

    @Override
    public boolean isMutated() { return false; }

    @Override
    public boolean canMutateSymbol(@NotNull SwiftSymbol symbol) { return true; }

    @Override
    public boolean canSymbolMutateContext(@NotNull SwiftSymbol symbol) { return true; }
  }

  /** No expression to mutate (a reference that is only read): nothing is mutated and no symbol is held back. */
  final class None implements SwiftMutatingContext {
    public static final None INSTANCE = new None();

    private None() {}

    @Override
    public boolean isMutated() { return false; }

    @Override
    public boolean canMutateSymbol(@NotNull SwiftSymbol symbol) { return true; }

    @Override
    public boolean canSymbolMutateContext(@NotNull SwiftSymbol symbol) { return true; }
  }
}
