/*
 * Diagnostic directive statement whose string part may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftDiagnosticDirectiveStatement extends SwiftStatement {
  @Nullable
  SwiftString getString();
}
