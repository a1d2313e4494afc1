package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

/**
 * The kind of declaration an import names.
 */
public interface SwiftImportKind extends SwiftPsiElement {
  @NotNull SwiftDeclarationKind getKind();
}
