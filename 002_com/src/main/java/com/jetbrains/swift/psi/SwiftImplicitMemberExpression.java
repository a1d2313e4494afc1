/*
 * Expression referencing a SwiftSymbol, with the name element narrowed so it is never null.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftImplicitMemberExpression extends SwiftExpression, SwiftReferenceElement<SwiftSymbol> {
  @Override
  @NotNull
  PsiElement getNameElement();
}
