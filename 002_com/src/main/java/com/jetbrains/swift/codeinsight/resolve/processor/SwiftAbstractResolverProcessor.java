/*
 * Declares how resolver processors expose what they found, on top of the base symbol processor:
 * the collected results, the filtering strategy subclasses use, and flags that tell which kinds of
 * results are present. The constructor passes name, context and declaration kinds straight to the
 * base class; every query is left to subclasses.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Symbol processor producing {@link SwiftSymbolResult}s.
 * Encapsulates access to provided results.
 *
 * @param <T> Symbol type
 */
public abstract class SwiftAbstractResolverProcessor<T extends SwiftSymbol> extends SwiftAbstractSymbolProcessor<T> {

  public SwiftAbstractResolverProcessor(@Nullable String name, @Nullable PsiElement context, @NotNull EnumSet<SwiftDeclarationKind> kinds) {
    super(name, context, kinds);
  }

  public abstract @NotNull List<? extends SwiftSymbolResult<? extends T>> getResults();

  protected abstract @NotNull SwiftFilteringStrategy<? super T> getFilteringStrategy();

  public abstract boolean hasValidResults();

  public abstract boolean hasAccessibleResults();

  public abstract boolean hasInaccessibleResults();

  public abstract boolean hasInvalidResults();

  public abstract boolean hasAnyResults();
}
