/*
 * Operator expression with one operator sign, which is always present, and one operand expression
 * that may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftUnaryOperatorExpression extends SwiftExpression, SwiftOperatorExpression {
  @NotNull
  SwiftOperatorSign getOperatorSign();

  @Nullable
  SwiftExpression getExpression();
}
