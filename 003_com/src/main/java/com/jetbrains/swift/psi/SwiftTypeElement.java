/*
 * Typed element that represents a type and whose attributes may be absent.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftTypeElement extends SwiftTypedElement {
  @Nullable
  SwiftAttributes getAttributes();
}
