/*
 * Control transfer statement whose returned expression may be absent (null).
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftReturnStatement extends SwiftControlTransferStatement {

  @Nullable
  SwiftExpression getExpression();
}
