/*
 * Marker node for a declaration-specifier parameter, with no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftDeclarationSpecifierParameter extends SwiftPsiElement {
}
