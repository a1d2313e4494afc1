/*
 * inout expression whose inner expression may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftInoutExpression extends SwiftExpression {

  @Nullable
  SwiftExpression getExpression();
}
