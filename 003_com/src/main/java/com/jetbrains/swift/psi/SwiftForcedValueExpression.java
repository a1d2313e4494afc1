/*
 * Forced-value expression around a non-null inner expression.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftForcedValueExpression extends SwiftExpression {
  @NotNull
  SwiftExpression getExpression();
}
