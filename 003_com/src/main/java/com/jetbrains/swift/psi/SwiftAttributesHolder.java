package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A declaration that carries attributes and modifiers; the attributes element is always there,
 * though it may be empty.
 */
public interface SwiftAttributesHolder extends SwiftPsiElement {
  @NotNull
  SwiftAttributes getAttributes();
}
