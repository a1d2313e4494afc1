/*
 * Statement that is also a named element and wraps an optional inner statement.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftLabeledStatement extends SwiftStatement, SwiftNamedElement {
  @Nullable
  SwiftStatement getStatement();
}
