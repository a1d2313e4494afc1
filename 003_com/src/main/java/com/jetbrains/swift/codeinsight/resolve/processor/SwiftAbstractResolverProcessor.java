/*
 * Abstract symbol processor that adds result reporting on top of SwiftAbstractSymbolProcessor. The
 * constructor passes name, place and declaration kinds straight to the superclass. Subclasses
 * supply the collected results, the filtering strategy and every boolean query about the results.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftAbstractResolverProcessor<T extends SwiftSymbol> extends SwiftAbstractSymbolProcessor<T> {
  /**
   * A null name is allowed and is forwarded unchanged; how it is treated is decided by the
   * superclass.
   */
  public SwiftAbstractResolverProcessor(@Nullable String name,
                                        @NotNull SwiftPlace context,
                                        @NotNull EnumSet<SwiftDeclarationKind> kinds) {
    super(name, context, kinds);
  }

  @NotNull
  public abstract List<? extends SwiftSymbolResult<? extends T>> getResults();

  /**
   * The strategy is typed on a supertype of T, so a filter written for broader symbol types can be
   * reused here.
   */
  @NotNull
  protected abstract SwiftFilteringStrategy<? super T> getFilteringStrategy();

  /**
   * Every query from here to the end is abstract, so what counts as valid, accessible or any
   * result is defined by each subclass.
   */
  public abstract boolean hasValidResults();

  public abstract boolean hasAccessibleResults();

  public abstract boolean hasInaccessibleResults();

  public abstract boolean hasInvalidResults();

  public abstract boolean hasAnyResults();

  public abstract boolean hasAnyAccessibleResults();
}
