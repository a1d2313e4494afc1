/*
 * An implicit member expression that is callable and resolves to Swift symbols. Its name element
 * may be null, and a qualifier can be added to it.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftImplicitMemberExpression extends SwiftExpression, SwiftCallableReferenceElement<SwiftSymbol> {

  @Nullable
  @Override
  PsiElement getNameElement();

  /**
   * The result carries no nullness annotation, so this contract promises nothing about null.
   */
  SwiftExpression addQualifier(@NotNull SwiftExpression qualifier);
}
