/*
 * Try expression contract: the try operator is always present, the operand expression may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTryExpression extends SwiftExpression {
  @Nullable
  SwiftExpression getExpression();
  @NotNull
  SwiftTryOperator getTryOperator();
}
