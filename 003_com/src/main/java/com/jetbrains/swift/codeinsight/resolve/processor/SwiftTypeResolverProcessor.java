/*
 * Resolves a name to type symbols only. Before the base processor sees each candidate, it applies
 * any explicit generic arguments from the reference to that candidate's substitutor. The generic
 * helper and the type filtering strategy are both built from the same place the lookup starts
 * from.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.psi.ResolveState;
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftGenericReferenceInfo;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeResolverProcessor extends SwiftResolverProcessor<SwiftTypeSymbol> {

  private final SwiftPlace myContext;

  private final SwiftGenericHelper<? super SwiftTypeSymbol> myGenericHelper;

  public SwiftTypeResolverProcessor(
    @Nullable String name, @NotNull SwiftPlace context, @NotNull SwiftGenericReferenceInfo referenceInfo, boolean acceptMultipleResults,
    @NotNull SwiftAccessControlContext accessControlContext
  ) {
    super(name, context, TYPE_KINDS, acceptMultipleResults, accessControlContext);

    myContext = context;
    // The helper takes the reference's explicit generic arguments and the PSI element of the place
    // where the lookup happens.
    myGenericHelper = new SwiftGenericHelper<>(referenceInfo, context.getPlace());
  }

  @Override
  protected boolean doProcess(@NotNull SwiftTypeSymbol symbol, @NotNull ResolveState state) {
    // Combines the substitutor already carried in the resolve state with the explicit generic
    // arguments bound to this symbol's parameters.
    SwiftSubstitutor substitutor = myGenericHelper.substituteExplicitGenerics(symbol, state.get(SwiftSubstitutor.KEY));
    // ResolveState is immutable, so put returns a new state; the caller's state keeps its old
    // substitutor for the next candidate.
    return super.doProcess(symbol, state.put(SwiftSubstitutor.KEY, substitutor));
  }

  @NotNull
  @Override
  protected SwiftFilteringStrategy<SwiftTypeSymbol> getFilteringStrategy() {
    return new SwiftTypeFilteringStrategy(myContext);
  }
}
