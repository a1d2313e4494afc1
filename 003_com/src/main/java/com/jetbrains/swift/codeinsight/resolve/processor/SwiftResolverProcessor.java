/*
 * Collects Swift symbols during name resolution, tagging each with a validity and lowering VALID
 * to INACCESSIBLE when the access-control context refuses the symbol. After each symbol, doProcess
 * decides whether the walk should continue. collectResults then returns an unmodifiable list
 * filtered by the strategy that getFilteringStrategy supplies, preferring valid results over
 * invalid ones.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.ResolveState;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftResolverProcessor<T extends SwiftSymbol> extends SwiftCachingResolverProcessor<T> {
  private final boolean myAcceptMultipleResults;
  @NotNull
  private final SwiftAccessControlContext myAccessControlContext;

  public SwiftResolverProcessor(@Nullable String name,
                                @NotNull SwiftPlace place,
                                @NotNull EnumSet<SwiftDeclarationKind> kinds) {
    // The short form accepts multiple results and checks access against the global context.
    this(name, place, kinds, true, SwiftAccessControlContext.GLOBAL_CONTEXT);
  }

  public SwiftResolverProcessor(@Nullable String name,
                                @NotNull SwiftPlace place,
                                @NotNull EnumSet<SwiftDeclarationKind> kinds,
                                boolean acceptMultipleResults,
                                @NotNull SwiftAccessControlContext accessControlContext) {
    super(name, place, kinds);

    myAcceptMultipleResults = acceptMultipleResults;
    myAccessControlContext = accessControlContext;
  }

  @Override
  protected boolean doProcess(@NotNull T symbol, @NotNull ResolveState state) {
    // The validity comes from marks already in the resolve state. Only a VALID result is
    // downgraded, so a symbol that already carries an invalid mark keeps that mark even if it is
    // also inaccessible.
    SwiftResolveResult.Validity checkResult = SwiftResolveUtil.getValidity(state);
    if (checkResult == SwiftResolveResult.Validity.VALID && !myAccessControlContext.canAccess(symbol, false)) {
      checkResult = SwiftResolveResult.Validity.INACCESSIBLE;
    }

    addResult(symbol, state, checkResult);
    // Returning false stops the walk. That happens only for a named lookup that accepts a single
    // result and already holds an accessible one. For example, resolving "foo" with
    // acceptMultipleResults false stops right after the first accessible "foo" is added.
    return myAcceptMultipleResults || myName == null || !hasAccessibleResults();
  }

  @NotNull
  @Override
  public List<SwiftSymbolResult<T>> collectResults(@NotNull List<? extends SwiftSymbolResult<T>> unfilteredResults) {
    // Valid results win: any invalid results beside them are passed to the strategy under the
    // fullyChecked state.
    if (hasValidResults()) {
      return Collections.unmodifiableList(getFilteringStrategy().filterResults(unfilteredResults, SwiftFilteringStrategy.ResolveState.fullyChecked));
    }
    else if (hasInvalidResults()) {
      // With no valid results, a named lookup filters them as invalid candidates, while an unnamed
      // one, such as completion, treats them as incomplete.
      return Collections.unmodifiableList(getFilteringStrategy().filterResults(unfilteredResults, myName != null
                                                                                                   ? SwiftFilteringStrategy.ResolveState.invalid
                                                                                                   : SwiftFilteringStrategy.ResolveState.incomplete));
    }
    else {
      return Collections.emptyList();
    }
  }

  @NotNull
  @Override
  protected SwiftFilteringStrategy<? super T> getFilteringStrategy() {
    // The base strategy is the shared ID instance. Override this method to change how
    // collectResults narrows its candidates.
    return SwiftFilteringStrategy.ID;
  }
}
