/*
 * Expression pairing a non-null operand and as-operator with a nullable target type element.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftAsExpression extends SwiftExpression {
  @NotNull SwiftAsOperator getAsOperator();
  @NotNull SwiftExpression getExpression();
  @Nullable SwiftTypeElement getTypeElement();
}
