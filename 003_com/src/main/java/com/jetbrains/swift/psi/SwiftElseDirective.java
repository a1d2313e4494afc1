/*
 * Else branch of a conditional compilation directive that owns statements and optional
 * not-compiled code.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftElseDirective extends SwiftStatementOwner {

  @Nullable
  SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();
}
