/*
 * An await expression that wraps one operand expression, which may be null when the operand is
 * absent.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftAwaitExpression extends SwiftExpression {
  /**
   * await f.map { $0 } ?? []
   *           ^^^^^^^^^^^^^^
   */
  @Nullable
  SwiftExpression getExpression();
}
