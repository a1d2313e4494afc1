/*
 * Key-path string expression with an optional reference expression.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftKeyPathStringExpression extends SwiftExpression {
  @Nullable
  SwiftReferenceExpression getReferenceExpression();
}
