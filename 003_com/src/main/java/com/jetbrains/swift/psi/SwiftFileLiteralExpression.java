/*
 * File literal expression whose inner expression may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftFileLiteralExpression extends SwiftExpression {
  @Nullable
  SwiftExpression getExpression();
}
