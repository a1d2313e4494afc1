/*
 * Literal expression that may hold a string interpolation and otherwise returns null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftLiteralExpression extends SwiftExpression {

  @Nullable
  SwiftStringInterpolation getStringInterpolation();

}
