/*
 * One segment of an import path that resolves to a SwiftSymbol, with a nullable name element and
 * an optional qualifier segment.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.Nullable;

public interface SwiftImportPath extends SwiftReferenceElement<SwiftSymbol> {

  @Override
  @Nullable
  PsiElement getNameElement();

  @Nullable
  SwiftImportPath getQualifier();
}
