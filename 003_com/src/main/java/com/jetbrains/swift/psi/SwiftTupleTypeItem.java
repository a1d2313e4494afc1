/*
 * One item of a tuple type. It is named and declares a symbol, always has a type element, and may
 * lack a colon or an initializer.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@SuppressWarnings("unused")
public interface SwiftTupleTypeItem extends SwiftNamedElement, SwiftDeclarationOwner, SwiftSymbolDeclarator {
  @Nullable
  SwiftInitializer getInitializer();

  @NotNull
  SwiftTypeElement getTypeElement();

  @Nullable
  PsiElement getColon();
}
