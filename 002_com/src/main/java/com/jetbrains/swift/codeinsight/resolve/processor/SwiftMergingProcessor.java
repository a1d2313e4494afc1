/*
 * Fans each offered symbol out to several resolver processors and answers queries about the
 * combined results. By default the accepted declaration kinds are the union of the child
 * processors' kinds. The result-state checks return true when any child reports true. getResults
 * prefers children that hold valid results and falls back to every child's results when none do.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftMergingProcessor<T extends SwiftSymbol> extends SwiftResolverProcessor<T> {
  /**
   * Child processors in the order given, consulted in that order by every method.
   */
  private final SwiftAbstractResolverProcessor<? extends T>[] myProcessors;

  @SafeVarargs
  public SwiftMergingProcessor(@Nullable String name,
                               @Nullable PsiElement context,
                               @NotNull SwiftAbstractResolverProcessor<? extends T>... processors) {
    // The kinds are collected before the superclass is built, so this filter accepts a symbol if
    // at least one child would.
    this(name, context, unionSets(processors), processors);
  }

  @SafeVarargs
  public SwiftMergingProcessor(@Nullable String name,
                               @Nullable PsiElement context,
                               @NotNull EnumSet<SwiftDeclarationKind> kinds,
                               @NotNull SwiftAbstractResolverProcessor<? extends T>... processors) {
    super(name, context, kinds);
    myProcessors = processors;
  }


  @Override
  protected boolean processImpl(@NotNull T symbol, @NotNull ResolveState state) {
    // When a child returns false, the later children never see this symbol and the caller is told
    // to stop.
    for (SwiftAbstractResolverProcessor processor : myProcessors) {
      if (! processor.process(symbol, state)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean hasValidResults() {
    for (SwiftAbstractResolverProcessor processor : myProcessors) {
      if (processor.hasValidResults()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasAccessibleResults() {
    for (SwiftAbstractResolverProcessor processor : myProcessors) {
      if (processor.hasAccessibleResults()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasInaccessibleResults() {
    for (SwiftAbstractResolverProcessor processor : myProcessors) {
      if (processor.hasInaccessibleResults()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasInvalidResults() {
    for (SwiftAbstractResolverProcessor processor : myProcessors) {
      if (processor.hasInvalidResults()) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean hasAnyResults() {
    for (SwiftAbstractResolverProcessor processor : myProcessors) {
      if (processor.hasAnyResults()) {
        return true;
      }
    }
    return false;
  }

  @NotNull
  @Override
  public List<? extends SwiftSymbolResult<? extends T>> getResults() {
    // For example, if child A holds valid results and child B holds only invalid ones, only A's
    // are returned. If neither holds valid results, both lists are returned, so invalid candidates
    // still reach the caller.
    List<SwiftSymbolResult<? extends T>> result = ContainerUtil.newArrayList();
    for (SwiftAbstractResolverProcessor<? extends T> processor : myProcessors) {
      if (processor.hasValidResults()) {
        result.addAll(processor.getResults());
      }
    }
    if (result.isEmpty()) {
      for (SwiftAbstractResolverProcessor<? extends T> processor : myProcessors) {
        result.addAll(processor.getResults());
      }
    }
    return result;
  }


  private static EnumSet<SwiftDeclarationKind> unionSets(SwiftAbstractResolverProcessor<?>[] processors) {
    // With no processors, the union is empty, so this overload would accept no kinds.
    EnumSet<SwiftDeclarationKind> result = EnumSet.noneOf(SwiftDeclarationKind.class);
    for (SwiftAbstractResolverProcessor<?> processor : processors) {
      result.addAll(processor.getKinds());
    }
    return result;
  }
}
