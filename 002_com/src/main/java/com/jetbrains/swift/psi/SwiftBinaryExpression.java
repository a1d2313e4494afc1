/*
 * Operator expression with a non-null operator and left operand; the right operand is nullable and
 * must be checked.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftBinaryExpression extends SwiftOperatorExpression {
  @NotNull SwiftBinaryOperator getBinaryOperator();
  @NotNull SwiftExpression getLeft();
  @Nullable SwiftExpression getRight();
}
