/*
 * Pattern node that pairs a required inner pattern with a type element.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftAsPattern extends SwiftPattern {
  @NotNull
  SwiftPattern getPattern();
  /**
   * May return null, unlike getPattern, so callers must check it before use.
   */
  @Nullable
  SwiftTypeElement getTypeElement();
}
