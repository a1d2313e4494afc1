/*
 * One entry of a tuple type: a named element that also declares symbols, carrying attributes and a
 * type, with optional ellipsis and colon tokens.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTupleTypeItem extends SwiftNamedElement, SwiftDeclarationOwner, SwiftSymbolDeclarator {

  @NotNull
  SwiftAttributes getAttributes();

  @Nullable
  SwiftEllipsis getEllipsis();

  @NotNull
  SwiftTypeElement getTypeElement();

  @Nullable
  PsiElement getColon();

}
