/*
 * Control-transfer statement with an optional label, offered both as raw text and as a label
 * reference.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftBreakOutStatement extends SwiftControlTransferStatement {

  @Nullable
  String getLabelText();

  @Nullable
  SwiftLabelReference getLabelReference();
}
