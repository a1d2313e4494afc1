/*
 * Control-transfer statement whose label reference is nullable.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftBreakStatement extends SwiftControlTransferStatement, SwiftBreakOutStatement {
  @Nullable SwiftLabelReference getLabelReference();
}
