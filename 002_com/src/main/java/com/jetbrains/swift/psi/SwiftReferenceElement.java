/*
 * Contract for Swift elements that name a symbol and resolve it, joining the platform's
 * poly-variant reference with the shared OCReference interface over symbol type T. Resolution
 * returns SwiftSymbolResult wrappers: an array from multiResolve, a list from doMultiResolve, and
 * a single result from advancedResolve.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftReferenceElement<T extends SwiftSymbol> extends SwiftPsiElement, PsiPolyVariantReference, OCReference<T> {
  @NotNull
  SwiftReference<? extends T> getSwiftReference();

  @NotNull
  SwiftReference<? extends T> createSwiftReference();

  @Nullable
  PsiElement getNameElement();

  @Override
  @NotNull
  SwiftSymbolResult<T>[] multiResolve(boolean incompleteCode);

  @NotNull
  List<? extends SwiftSymbolResult<? extends T>> doMultiResolve(boolean incompleteCode);

  @NotNull
  SwiftSymbolResult<? extends T> advancedResolve();
}
