/*
 * Resolves Swift type symbols by name from a place, as a recursive resolver restricted to the
 * inherited TYPE_KINDS. Both candidate checks accept every symbol as VALID. Narrowing among
 * candidates is left to the type filtering strategy that this class supplies to the base class.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.ResolveState;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftRecursiveTypeResolverProcessor extends SwiftRecursiveResolverProcessor<SwiftTypeSymbol> {


  public SwiftRecursiveTypeResolverProcessor(@Nullable String name,
                                             @NotNull SwiftPlace place,
                                             @NotNull SwiftCallableReferenceInfo callInfo,
                                             boolean checkTypes,
                                             boolean acceptMultipleResults) {
    // When checkTypes is false the base receives 0, and when it is true it receives -1, together
    // with the checkTypes flag itself.
    super(name, place, TYPE_KINDS, callInfo, !checkTypes ? 0 : -1, checkTypes,
          acceptMultipleResults);
  }

  @NotNull
  @Override
  protected SwiftFilteringStrategy<SwiftTypeSymbol> getFilteringStrategy() {
    // A new strategy is built on each call and bound to the current context place, so it always
    // reflects this processor's own place.
    return new SwiftTypeFilteringStrategy(getContext());
  }

  @Override
  protected SwiftResolveResult.Validity checkCandidate(@NotNull SwiftTypeSymbol symbol, @NotNull ResolveState state) {
    // No type candidate is rejected on its own here; any failure mark has to come from the resolve
    // state or from the filtering step.
    return SwiftResolveResult.Validity.VALID;
  }

  @Override
  protected SwiftResolveResult.Validity checkSubstitutedCandidate(@NotNull SwiftTypeSymbol symbol,
                                                                  @NotNull SwiftSubstitutor substitutor,
                                                                  @Nullable SwiftExpectedTypeInfo expectedInfo,
                                                                  @Nullable SwiftTupleType callArguments,
                                                                  @Nullable Ref<Long> lockArityBits,
                                                                  boolean lockStaticReference) {
    // The substitution, expected type, call arguments and arity bits are all ignored, so
    // substituted type candidates also stay VALID.
    return SwiftResolveResult.Validity.VALID;
  }
}
