/*
 * Lets a Swift PSI element serve as its own poly-variant reference, with the default resolve
 * methods all delegating to the SwiftReference that getSymbolsManager supplies for this element.
 * multiResolveReference returns the candidate list, advancedResolve narrows it to one result,
 * resolveToSymbol takes that result's symbol, and resolve maps the symbol to its definition in the
 * project.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.jetbrains.cidr.lang.psi.OCReference;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftReference;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftReferenceElement<T extends SwiftSymbol> extends SwiftPsiElement, PsiPolyVariantReference, OCReference<T> {
  @NotNull
  SwiftReference<? extends T> createSwiftReference();

  @Nullable
  PsiElement getNameElement();

  @Nullable
  default String getRawName() {
    final PsiElement nameElement = getNameElement();
    return nameElement != null ? nameElement.getText() : null;
  }

  @Nullable
  default String getName() {
    final String rawName = getRawName();
    // Null when there is no name element; otherwise the written text is passed through
    // SwiftNameUtil.unescapeName, while getRawName keeps it exactly as written.
    return rawName != null ? SwiftNameUtil.unescapeName(rawName) : null;
  }

  @NotNull
  EscapeKind getEscapeKind();

  @NotNull
  default SwiftReference<T> getSwiftReference() {
    return getSymbolsManager().getReference(this);
  }

  @NotNull
  default List<? extends SwiftSymbolResult<? extends T>> multiResolveReference() {
    return getSwiftReference().multiResolve();
  }

  @NotNull
  default List<? extends SwiftSymbolResult<? extends T>> multiResolveReference(boolean checkTypes) {
    return getSwiftReference().multiResolve(checkTypes);
  }

  default boolean multiResolveReference(@NotNull final SwiftResultProcessor<? super T> resultProcessor) {
    return getSwiftReference().multiResolve(resultProcessor);
  }

  @NotNull
  default SwiftResolveResult<? extends T> advancedResolve() {
    final List<? extends SwiftSymbolResult<? extends T>> results = multiResolveReference();
    // SwiftResolveUtil.extractSingleResult collapses the full candidate list into one result.
    return SwiftResolveUtil.extractSingleResult(results);
  }

  @Override
  @Nullable
  default T resolveToSymbol() {
    return advancedResolve().getSymbol();
  }

  @Override
  @Nullable
  default PsiElement resolve() {
    final T symbol = resolveToSymbol();
    // Null when resolution yields no symbol; otherwise the symbol locates its definition within
    // this element's project.
    return symbol != null ? symbol.locateDefinition(getProject()) : null;
  }

  @Override
  default SwiftResolveResult<? extends T> @NotNull [] multiResolve(final boolean incompleteCode) {
    // With incompleteCode set, resolution runs with checkTypes false; otherwise the default
    // multiResolveReference is used.
    final List<? extends SwiftSymbolResult<? extends T>> results =
      incompleteCode ? multiResolveReference(false) : multiResolveReference();
    // EMPTY_ARRAY fixes the element type of the returned array, and an empty candidate list gives
    // an empty array.
    final SwiftResolveResult<? extends T> @NotNull [] resolveResults = results.toArray(SwiftResolveResult.EMPTY_ARRAY);
    return resolveResults;
  }
}
