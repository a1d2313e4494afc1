/*
 * One declaration specifier, mapped to a non-null SwiftDeclarationSpecifiers value with a nullable
 * parameter element.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftDeclarationSpecifier extends SwiftPsiElement {
  @Nullable SwiftDeclarationSpecifierParameter getParameter();
  @NotNull SwiftDeclarationSpecifiers getDeclarationSpecifier();
}
