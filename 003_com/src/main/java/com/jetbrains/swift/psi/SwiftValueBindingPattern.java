/*
 * Pattern whose inner pattern accessor may return null when absent.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftValueBindingPattern extends SwiftPattern {

  @Nullable
  SwiftPattern getPattern();
}
