/*
 * Postfix unary expression whose operand is declared non-null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftPostfixExpression extends SwiftUnaryOperatorExpression {
  @NotNull
  SwiftExpression getExpression();
}
