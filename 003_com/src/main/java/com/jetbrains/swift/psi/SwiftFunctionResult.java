package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionResult extends SwiftPsiElement {

  @Nullable
  SwiftAttributes getAttributes();

  /**
   * Both getters are nullable, so a result may lack a type element.
   */
  @Nullable
  SwiftTypeElement getTypeElement();
}
