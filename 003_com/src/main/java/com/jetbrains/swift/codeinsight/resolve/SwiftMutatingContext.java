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
}
