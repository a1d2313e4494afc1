/*
 * Defines a reference that resolves to Swift symbols, with default methods that route resolution
 * through the project's `SwiftSymbolsManager`. `resolve` calls `advancedResolve`, which reduces
 * the list from `multiResolve()` to a single result. `multiResolve()` first tries a type-checked
 * pass, and only if that finds nothing does it retry without type checks. In that retry, generics
 * are erased from each result and every result is invalidated.
 */
package com.jetbrains.swift.codeinsight.resolve.reference;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.symbols.SwiftProjectOwner;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftReference<T extends SwiftSymbol> extends SwiftProjectOwner {

  /**
   * Shared empty reference instance.
   */
  SwiftReference<SwiftSymbol> EMPTY = SwiftEmptyReference.INSTANCE;

  @Deprecated
  boolean doMultiResolve(@NotNull SwiftResultProcessor<? super T> processor);

  @NlsSafe
  @NotNull String getText();

  @Nullable PsiElement getContext();

  SwiftAccessControlContext getAccessControlContext();

  /**
   * By default a reference reports no cache dependencies.
   */
  default @NotNull List<Pair<Object, CacheKind<?>>> getDependencies() {
    return Collections.emptyList();
  }

  @SuppressWarnings("unchecked")
  default @NotNull SwiftResolveResult<? extends T> advancedResolve() {
    // Raw types let the single extracted result be returned under the wildcard return type.
    SwiftResolveResult result = SwiftResolveUtil.extractSingleResult(multiResolve());
    return result;
  }

  default @Nullable @SuppressWarnings("unchecked") T resolve() {
    // Returns the symbol of the single extracted result, which may be null.
    return advancedResolve().getSymbol();
  }

  @SuppressWarnings("unchecked")
  default @NotNull List<? extends SwiftSymbolResult<? extends T>> multiResolve() {
    List<? extends SwiftSymbolResult<? extends T>> results = multiResolve(true);
    // A non-empty type-checked result is returned unchanged.
    if (!results.isEmpty()) {
      return results;
    }
    // Fallback: if the type-checked pass yields nothing but the unchecked pass finds one
    // candidate, the result is a one-element list holding that candidate with generics erased and
    // marked invalid.
    results = multiResolve(false);
    List erased = results.stream()
      .map(SwiftSubstitutionUtil::eraseGenerics)
      .map(SwiftSymbolResult::invalidate)
      .collect(Collectors.toList());
    return erased;
  }

  @SuppressWarnings("unchecked")
  default @NotNull List<? extends SwiftSymbolResult<? extends T>> multiResolve(boolean checkTypes) {
    // The manager's raw list is returned under the caller's wildcard type.
    List list = SwiftSymbolsManager.getInstance(getProject()).multiResolve(this, checkTypes);
    return list;
  }

  default boolean multiResolve(@NotNull SwiftResultProcessor<? super T> resultProcessor) {
    // The processor variant delegates directly and has no unchecked fallback pass.
    return SwiftSymbolsManager.getInstance(getProject()).multiResolve(this, resultProcessor);
  }
}
