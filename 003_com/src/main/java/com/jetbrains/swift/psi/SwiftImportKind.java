package com.jetbrains.swift.psi;

/**
 * A marker type with no members beyond those of SwiftPsiElement.
 */
public interface SwiftImportKind extends SwiftPsiElement {
}
