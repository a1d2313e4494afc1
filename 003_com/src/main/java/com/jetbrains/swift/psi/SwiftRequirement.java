/*
 * Requirement node whose target type element is declared never null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftRequirement extends SwiftPsiElement {
  @NotNull
  SwiftTypeElement getTargetTypeElement();
}
