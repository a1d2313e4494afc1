/*
 * Key path expression with an optional reference expression and an optional nested expression.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftKeyPathExpression extends SwiftExpression {
  @Nullable
  SwiftReferenceExpression getReferenceExpression();

  @Nullable
  SwiftExpression getExpression();
}
