package com.jetbrains.swift.psi.types;

import org.jetbrains.annotations.NotNull;

/**
 * {@code [Element]}: an Array of its component type.
 */
public interface SwiftArrayType extends SwiftReferenceClassType {
  @NotNull
  SwiftType getComponentType();
}
