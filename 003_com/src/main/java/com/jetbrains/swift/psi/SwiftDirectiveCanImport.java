/*
 * Directive condition for canImport whose import path may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftDirectiveCanImport extends SwiftDirectiveCondition {
  @Nullable
  SwiftImportPath getImportPath();
}
