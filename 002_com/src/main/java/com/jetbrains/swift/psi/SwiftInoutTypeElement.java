/*
 * Inout type element exposing its underlying type, which may be null, through two accessors.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftInoutTypeElement extends SwiftTypeElement {

  @Nullable
  SwiftTypeElement getTypeElement();

  @Nullable
  SwiftTypeElement getComponent();
}
