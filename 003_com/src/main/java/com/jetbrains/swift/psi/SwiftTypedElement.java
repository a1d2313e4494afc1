package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

/**
 * An element that has a Swift type: expressions and type elements. The type is never null; an
 * element whose type cannot be told has the unknown type.
 */
public interface SwiftTypedElement extends SwiftPsiElement {
  @NotNull
  SwiftType getType();
}
