/*
 * Type annotation on a parameter with nullable attributes and type element, and an inout flag.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftParameterTypeAnnotation extends SwiftTypeAnnotation {

  @Nullable
  @Override
  SwiftAttributes getAttributes();

  @Override
  @Nullable
  SwiftTypeElement getTypeElement();

  boolean isInout();
}
