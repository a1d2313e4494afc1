/*
 * Type check expression: a required operand and is operator, plus a nullable target type element.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftIsExpression extends SwiftExpression {

  @NotNull
  SwiftExpression getExpression();

  @NotNull
  SwiftIsOperator getIsOperator();

  @Nullable
  SwiftTypeElement getTypeElement();

}
