/*
 * Statement whose thrown expression accessor may return null when absent.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftThrowStatement extends SwiftStatement {
  @Nullable
  SwiftExpression getExpression();
}
