/*
 * Control-transfer statement shaped like the break statement, with a nullable label reference.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftContinueStatement extends SwiftControlTransferStatement, SwiftBreakOutStatement {
  @Nullable SwiftLabelReference getLabelReference();
}
