/*
 * Loop statement exposing a body block and an expression, and both getters may return null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftRepeatWhileStatement extends SwiftLoopStatement {
  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftExpression getExpression();
}
