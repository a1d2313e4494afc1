package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * Both the attributes and the type element may be null.
 */
public interface SwiftTypeAssignment extends SwiftPsiElement {

  @Nullable
  SwiftAttributes getAttributes();

  @Nullable
  SwiftTypeElement getTypeElement();

}
