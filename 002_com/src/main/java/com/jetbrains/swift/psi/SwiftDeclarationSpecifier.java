package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftDeclarationSpecifier extends SwiftPsiElement {
  /**
   * Nullable: a specifier may come without a parameter.
   */
  @Nullable SwiftDeclarationSpecifierParameter getParameter();
}
