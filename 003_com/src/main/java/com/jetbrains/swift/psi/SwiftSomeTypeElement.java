/*
 * Type element with an optional component type element, which may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftSomeTypeElement extends SwiftTypeElement {
  @Nullable
  SwiftTypeElement getComponent();
}
