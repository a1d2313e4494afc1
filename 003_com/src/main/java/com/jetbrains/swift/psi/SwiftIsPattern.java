/*
 * Type-check pattern whose type element may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftIsPattern extends SwiftPattern {
  @Nullable
  SwiftTypeElement getTypeElement();
}
