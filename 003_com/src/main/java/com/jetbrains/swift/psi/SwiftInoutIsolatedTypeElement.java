/*
 * A type element wrapping an optional component type, with separate inout and isolated flags.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftInoutIsolatedTypeElement extends SwiftTypeElement {

  @Nullable
  SwiftTypeElement getComponent();
  boolean isInout();
  boolean isIsolated();
}
