/*
 * Pattern that wraps an expression which is declared non-null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftExpressionPattern extends SwiftPattern {
  @NotNull
  SwiftExpression getExpression();
}
