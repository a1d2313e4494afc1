package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

/**
 * A marker type with no members beyond those of SwiftPsiElement.
 */
public interface SwiftImportKind extends SwiftPsiElement {

  @NotNull
  SwiftDeclarationKind getKind();
}
