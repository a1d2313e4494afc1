/*
 * Element that declares a Swift symbol of type T, which may be null, and always reports its
 * declaration kind.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSymbolDeclarator<T extends SwiftSymbol> extends SwiftPsiElement {
  @Nullable
  T getSwiftSymbol();

  @NotNull
  SwiftDeclarationKind getDeclarationKind();
}
