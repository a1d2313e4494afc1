package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A closure written after the call's parentheses. It has no label in source, and its expression
 * is always the closure.
 */
public interface SwiftTrailingClosureArgument extends SwiftArgument {
  int getTrailingClosureIndex();

  @Override
  @NotNull
  SwiftClosureExpression getExpression();

  /**
   * The same as getExpression, under the name some callers use.
   */
  @NotNull
  default SwiftClosureExpression getExpression_2() {
    return getExpression();
  }
}
