/*
 * Pattern with a required type annotation and an optional inner pattern.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTypeAnnotatedPattern extends SwiftPattern {

  @Nullable
  SwiftPattern getPattern();

  @NotNull
  SwiftTypeAnnotation getTypeAnnotation();
}
