/*
 * Resolves symbol candidates for a reference, usually a call, and narrows them to the best
 * matches. Each candidate passes through doProcess while symbols are visited. There it gets a
 * validity from the subclass's checkCandidate, from a substituted type check against the partial
 * call arguments, and from access control, and is then stored. Once visiting ends, collectResults
 * filters the stored results. When types are checked, it runs recursive generic inference on each
 * candidate, then rechecks the survivors against the single expected type and the full arguments,
 * and prefers those with the lowest return-type conversion cost. Every stage reads the same
 * myCallInfo and myCheckUpToArgument, so the partial check and the full check look at the same
 * call.
 */
package com.jetbrains.swift.codeinsight.resolve.processor;

import com.intellij.openapi.util.Ref;
import com.intellij.psi.PsiElement;
import com.intellij.psi.ResolveState;
import com.intellij.util.containers.ContainerUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftConstrainedGenericChecker;
import com.jetbrains.swift.codeinsight.resolve.SwiftConstrainedGenericInferrer;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager;
import com.jetbrains.swift.codeinsight.resolve.mapping.SwiftCallArgumentMap;
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue;
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValues;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext;
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveLogger;
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalUtil;
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker;
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeConversionCostCallMapper;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor;
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil;
import com.jetbrains.swift.psi.types.SwiftClassType;
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType;
import com.jetbrains.swift.psi.types.SwiftFunctionType;
import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftSubstitutor;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.symbols.SwiftExtensionSymbol;
import com.jetbrains.swift.symbols.SwiftGenericParameterSymbol;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftMemberSymbol;
import com.jetbrains.swift.symbols.SwiftProtocolSymbol;
import com.jetbrains.swift.symbols.SwiftSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Subclasses supply checkCandidate; the rest of the candidate checking and the result narrowing is
 * shared here.
 */
public abstract class SwiftRecursiveResolverProcessor<T extends SwiftSymbol>
        extends SwiftCachingResolverProcessor<T> {

    /**
     * Call arguments up to myCheckUpToArgument, fetched with the false flag; only doProcess uses
     * them, while filterValidResults fetches the arguments again with the true flag.
     */
    private final @Nullable
    SwiftTupleType mySoftArgument;
    protected final @NotNull
    SwiftCallableReferenceInfo myCallInfo;
    /**
     * Zero skips argument mapping in checkSubstitutedCandidate; -1 passes false as the last
     * mapTupleArguments flag and skips the per-argument parameter check; any other index must map
     * to a parameter when types are not checked.
     */
    protected final int myCheckUpToArgument;
    protected final boolean myCheckTypes;
    protected final @NotNull
    SwiftGenericHelper<T> myGenericHelper;
    /**
     * When true, doProcess keeps asking for more candidates even after an accessible result
     * exists.
     */
    private final boolean myAcceptMultipleResults;

    public SwiftRecursiveResolverProcessor(@Nullable String name,
                                           @NotNull SwiftPlace context,
                                           @NotNull EnumSet<SwiftDeclarationKind> kinds,
                                           @NotNull SwiftCallableReferenceInfo callInfo,
                                           int checkUpToArgument,
                                           boolean checkTypes,
                                           boolean acceptMultipleResults) {
        super(name, context, kinds);
        myCheckTypes = checkTypes;
        // A lookup without a name always accepts multiple results, so every candidate is visited.
        myAcceptMultipleResults = acceptMultipleResults || name == null;
        myGenericHelper = new SwiftGenericHelper<>(callInfo, context.getPlace());
        myCallInfo = callInfo;
        // Computed once here, so each doProcess call reuses the same tuple.
        mySoftArgument = callInfo.getCallArguments(checkUpToArgument, false);
        myCheckUpToArgument = checkUpToArgument;
    }

    @Override
    protected boolean doProcess(@NotNull T symbol, @NotNull ResolveState state) {
        // The incoming state may already carry a validity; the subclass check is merged in only if
        // that validity is still valid.
        SwiftResolveResult.Validity validity = SwiftResolveUtil.getValidity(state);
        if (validity.isValid()) {
            validity = validity.merge(checkCandidate(symbol, state));
        }

        // The partial substitutor from the state, if any, is what the substituted check applies to
        // the symbol's type.
        @Nullable SwiftSubstitutor partialSubstitutor = state.get(SwiftSubstitutor.KEY);
        boolean isInStaticContext = SwiftResolveUtil.hasStaticKey(state);
        // Skipped during completion. No expected type and no cost holder are passed, so this
        // checks only generic constraints, callability and the partial argument mapping.
        if (validity.isValid() && !isCompletion()) {
            validity = validity.merge(
                    checkSubstitutedCandidate(symbol, partialSubstitutor, null, mySoftArgument, null, isInStaticContext)
            );
        }

        // Invalid candidates are not also marked inaccessible; any other validity is merged with
        // INACCESSIBLE when access control rejects the symbol.
        if (validity != SwiftResolveResult.Validity.INVALID && !isAccessible(symbol)) {
            validity = validity.merge(SwiftResolveResult.Validity.INACCESSIBLE);
        }

        // Every candidate is stored, including invalid ones, because collectResults may still fall
        // back to non-invalid ones.
        addResult(symbol, state, validity);

        // Continues while multiple results are accepted or no accessible result has been added
        // yet.
        return myAcceptMultipleResults || !hasAccessibleResults();
    }

    /**
     * Completion is detected as a lookup with neither a name nor type checking.
     */
    protected boolean isCompletion() {
        return !myCheckTypes && myName == null;
    }

    protected abstract SwiftResolveResult.Validity checkCandidate(@NotNull T symbol, @NotNull ResolveState state);

    protected boolean isAccessible(@NotNull SwiftSymbol symbol) {
        return myCallInfo.getAccessControlContext().canAccess(symbol, false);
    }

    /**
     * Picks one of several narrowing paths depending on the type-checking mode, on whether any
     * result is valid, and on whether operators are being resolved.
     */
    @Override
    protected @NotNull
    List<? extends SwiftSymbolResult<T>> collectResults(List<? extends SwiftSymbolResult<T>> unfilteredResults) {
        SwiftFilteringStrategy<? super T> filteringStrategy = getFilteringStrategy();
        List<? extends SwiftSymbolResult<T>> results =
                !unfilteredResults.isEmpty() ? unfilteredResults : Collections.emptyList();

        // Without type checks, no inference runs; the strategy is told the state is invalid for a
        // named lookup and incomplete for an unnamed one.
        if (!myCheckTypes) {
            SwiftFilteringStrategy.ResolveState resolveState =
                    myName != null ? SwiftFilteringStrategy.ResolveState.invalid :
                            SwiftFilteringStrategy.ResolveState.incomplete;
            return filteringStrategy.filterResults(results, resolveState);
        }

        if (!hasValidResults()) {
            // No valid results: keep every result that is not outright invalid
            return ContainerUtil.filter(unfilteredResults, result -> result.getValidity() != SwiftResolveResult.Validity.INVALID);
        }

        // For operators, candidates that are not protocol members and have no generic parameters
        // are tried first. If they yield nothing after filtering, all results go through the
        // general path.
        if (isOperator()) {
            List<SwiftSymbolResult<T>> fastOperators = results.stream()
                    .filter(it -> !(it.getSymbol() instanceof SwiftMemberSymbol)
                            || !(((SwiftMemberSymbol) it.getSymbol()).getContainingTypeSymbol() instanceof SwiftProtocolSymbol))
                    .filter(this::hasNoGenerics)
                    .collect(Collectors.toList());
            if (!fastOperators.isEmpty()) {
                List<SwiftSymbolResult<T>> filtered = filterValidResults(filteringStrategy, fastOperators);
                if (!filtered.isEmpty()) {
                    return filtered;
                }
            }
        }

        return filterValidResults(filteringStrategy, results);
    }

    /**
     * Narrows in two phases: generic inference with the arguments only, then a full check against
     * the expected type and the full arguments.
     */
    private @NotNull
    List<SwiftSymbolResult<T>> filterValidResults(@NotNull SwiftFilteringStrategy<? super T> filteringStrategy,
                                                  @NotNull List<? extends SwiftSymbolResult<T>> results) {
        // The resolve context is requested with the negated type-check flag, and the same context
        // serves both phases.
        RecursiveResolveContext resolveContext =
                SwiftSymbolsManager.getInstance(getProject()).getResolveContext(!myCheckTypes);
        // A null from doRecursiveInference means the substitutor could not be inferred or the
        // extension constraints failed, so the candidate is dropped.
        List<SwiftSymbolResult<T>> lazyCheckedCandidates =
                results.stream()
                        .map(result -> doRecursiveInference(result, resolveContext))
                        .filter(Objects::nonNull)
                        .collect(Collectors.toList());

        if (lazyCheckedCandidates.isEmpty()) {
            return Collections.emptyList();
        }

        // Ambiguity left after the argument-only phase is narrowed here before the more costly
        // full check.
        List<SwiftSymbolResult<T>> filteredLazyCheckedCandidates = filteringStrategy.filterResults(
                lazyCheckedCandidates,
                SwiftFilteringStrategy.ResolveState.argumentsOnlyChecked
        );

        // A single remaining candidate is returned without further checks
        if (filteredLazyCheckedCandidates.size() == 1) {
            return Collections.singletonList(filteredLazyCheckedCandidates.get(0));
        }

        List<SwiftSymbolResult<T>> lowestTypeConversionCandidates = new ArrayList<>();
        List<SwiftSymbolResult<T>> matchingCandidates = new ArrayList<>();
        List<SwiftSymbolResult<T>> stillAmbiguousCandidates = new ArrayList<>();
        long lowestTypeConversionCost = Long.MAX_VALUE;
        // Each candidate gets its own recursive inference call under the call's cache key. An
        // answer of true counts as a match, false drops the candidate, and null keeps it as still
        // ambiguous.
        for (SwiftSymbolResult<T> result : filteredLazyCheckedCandidates) {
            Object cacheKey = myCallInfo.getCacheKey();
            // Stays at Long.MAX_VALUE unless an expected type accepts the result and the cost is
            // counted.
            Ref<Long> expectedTypeConversionCost = new Ref<>(Long.MAX_VALUE);
            Boolean accepted =
                    resolveContext.tryRecursiveInference(
                            cacheKey,
                            Collections.singletonList(result),
                            CacheKind.resolve,
                            () -> {
                                SwiftTupleType arguments = myCallInfo.getCallArguments(myCheckUpToArgument, true);
                                List<SwiftExpectedTypeInfo> expectedTypes =
                                        myCallInfo.getExpectedTypes(false, SwiftPartialSubstitutor.EMPTY);
                                // Without exactly one expected type the check cannot be decided,
                                // so null marks the candidate as ambiguous rather than rejected.
                                if (expectedTypes.size() != 1) {
                                    return null;
                                }

                                return checkSubstitutedCandidate(result.getSymbol(),
                                        result.getSubstitutor(),
                                        expectedTypes.get(0),
                                        arguments,
                                        expectedTypeConversionCost,
                                        result.isInStaticContext()) == SwiftResolveResult.Validity.VALID;
                            }
                    );

            // Example with costs 3, 1, 1, 5 for A, B, C, D: A starts the lowest group at 3. B at 1
            // clears it and sets the lowest to 1, and C joins B. D at 5 goes to
            // matchingCandidates, so the lowest group ends as B and C.
            if (accepted == Boolean.TRUE) {
                Long conversionCost = expectedTypeConversionCost.get();
                if (conversionCost < lowestTypeConversionCost) {
                    lowestTypeConversionCandidates.clear();
                    lowestTypeConversionCost = conversionCost;
                }
                if (conversionCost == lowestTypeConversionCost) {
                    lowestTypeConversionCandidates.add(result);
                } else {
                    matchingCandidates.add(result);
                }
            } else if (accepted == null) {
                stillAmbiguousCandidates.add(result);
            }
        }

        // Priority order: the lowest-cost matches, then other matches, then undecided candidates;
        // each group goes through the fully checked filter.
        if (!lowestTypeConversionCandidates.isEmpty()) {
            return filteringStrategy.filterResults(
                    lowestTypeConversionCandidates,
                    SwiftFilteringStrategy.ResolveState.fullyChecked
            );
        } else if (!matchingCandidates.isEmpty()) {
            return filteringStrategy.filterResults(
                    matchingCandidates,
                    SwiftFilteringStrategy.ResolveState.fullyChecked
            );
        } else if (!stillAmbiguousCandidates.isEmpty()) {
            return filteringStrategy.filterResults(
                    stillAmbiguousCandidates,
                    SwiftFilteringStrategy.ResolveState.fullyChecked
            );
        }

        return Collections.emptyList();
    }

    /**
     * Only members declared in an extension are checked, against that extension's requirements;
     * every other symbol passes.
     */
    private boolean checkConstraints(@NotNull T symbol, @NotNull SwiftSubstitutor substitutor) {
        if (!(symbol instanceof SwiftMemberSymbol)) {
            return true;
        }

        SwiftTypeSymbol containingTypeSymbol = ((SwiftMemberSymbol) symbol).getContainingTypeSymbol();
        if (!(containingTypeSymbol instanceof SwiftExtensionSymbol)) {
            return true;
        }

        SwiftConstrainedGenericInferrer inferrer = getConstraintInferrerForContext(symbol);
        SwiftConstrainedGenericChecker checker = new SwiftConstrainedGenericChecker(substitutor, inferrer, getContext());
        return checker.check(containingTypeSymbol.getRequirements());
    }

    /**
     * No inferrer is built when there is no place, when the call is qualified, or when the symbol
     * is an initializer. Otherwise it comes from the member symbol enclosing the place.
     */
    private @Nullable
    SwiftConstrainedGenericInferrer getConstraintInferrerForContext(@NotNull T symbol) {
        PsiElement place = getContext().getPlace();
        if (place == null || myCallInfo.isQualified() || symbol instanceof SwiftInitializerSymbol) {
            return null;
        }

        SwiftMemberSymbol memberContext = SwiftResolveService.getInstance(getProject()).getContainingMemberSymbol(place);
        return SwiftConstrainedGenericInferrer.create(memberContext);
    }

    /**
     * Used by the operator fast path to leave out candidates whose symbol declares any generics.
     */
    private boolean hasNoGenerics(@NotNull SwiftSymbolResult<T> result) {
        return SwiftSubstitutionUtil.collectGenerics(result.getSymbol(), false).isEmpty();
    }

    // True if the requested kinds are exactly the operator function kinds
    private boolean isOperator() {
        // An EnumSet holds no duplicates, so a size of three that contains all three operator
        // kinds means exactly those kinds.
        if (myKinds.size() == 1) {
            SwiftDeclarationKind kind = myKinds.iterator().next();
            return kind == SwiftDeclarationKind.prefixOperatorFunction ||
                    kind == SwiftDeclarationKind.postfixOperatorFunction ||
                    kind == SwiftDeclarationKind.infixOperatorFunction;
        }

        if (myKinds.size() == 3) {
            return myKinds.contains(SwiftDeclarationKind.prefixOperatorFunction) &&
                    myKinds.contains(SwiftDeclarationKind.postfixOperatorFunction) &&
                    myKinds.contains(SwiftDeclarationKind.infixOperatorFunction);
        }

        return false;
    }

    /**
     * Subclasses may override this; by default it only delegates to substitutor inference.
     */
    protected <K extends T> @Nullable
    SwiftSymbolResult<K> doRecursiveInference(@NotNull SwiftSymbolResult<K> result,
                                              @NotNull RecursiveResolveContext resolveContext) {
        return inferSubstitutorAndCheck(result, resolveContext);
    }

    private <K extends T> @Nullable
    SwiftSymbolResult<K> inferSubstitutorAndCheck(@NotNull SwiftSymbolResult<K> result,
                                                  @NotNull RecursiveResolveContext resolveContext) {
        Object cacheKey = myCallInfo.getCacheKey();
        // The generic value wraps the result with the call info, context and generic helper, so
        // the resolve context can retry inference on it recursively.
        GenericValue<List<SwiftSymbolResult<K>>, SwiftSymbolResult<K>> valueToTry = createGenericValue(result);
        RecursiveResolveLogger.print(() -> "start substitutor inference: " + result.getSymbol().getName());
        SwiftSymbolResult<K> inferred = resolveContext.tryRecursiveGenericInference(cacheKey, valueToTry, CacheKind.resolve);

        if (inferred == null) {
            RecursiveResolveLogger.print(() -> "substitutor is not inferred: " + result.getSymbol().getName());
            return null;
        }

        // Extension constraints are rechecked only when inference produced a substitutor different
        // from the one the result started with.
        if (!inferred.getSubstitutor().equals(result.getSubstitutor()) &&
                !checkConstraints(inferred.getSymbol(), inferred.getSubstitutor())) {
            return null;
        }

        return inferred;
    }

    /**
     * Each inferred value is mapped to a one-element list of results.
     */
    protected @NotNull <K extends T> GenericValue<List<SwiftSymbolResult<K>>, SwiftSymbolResult<K>>
    createGenericValue(@NotNull SwiftSymbolResult<K> result) {
        return GenericValues.createGenericValue(result,
                myCallInfo,
                getContext(),
                s -> Collections.singletonList(s),
                myGenericHelper);
    }

    /**
     * Returns VALID, INVALID or NOT_CALLABLE. Without arguments the symbol is treated as a value,
     * not a call. When a cost holder is given and the expected type accepts the result, the
     * return-type conversion cost is written into it.
     */
    protected SwiftResolveResult.Validity checkSubstitutedCandidate(@NotNull T symbol,
                                                                     @NotNull SwiftSubstitutor substitutor,
                                                                     @Nullable SwiftExpectedTypeInfo expectedType,
                                                                     @Nullable SwiftTupleType arguments,
                                                                     @Nullable Ref<Long> expectedTypeConversionCost,
                                                                     boolean isInStaticContext) {
        // check if substitution makes constrained generics satisfied
        if (!checkGenericConstraints(symbol, substitutor)) {
            return SwiftResolveResult.Validity.INVALID;
        }

        // A non-null argument tuple is what marks this check as a call.
        boolean isCall = arguments != null;
        SwiftType type = SwiftTypeUtil.prepareType(symbol, substitutor, myCallInfo, isInStaticContext);
        if (type == null) {
            // type could not be prepared - candidate is invalid
            return SwiftResolveResult.Validity.INVALID;
        }

        // For a call, an optional function type is unwrapped before it is checked for callability;
        // a non-call type is resolved instead.
        if (isCall) {
            // a call looks through optionals
            type = SwiftOptionalUtil.unwrapOptional(type);
        } else {
            type = type.resolveType();
        }

        if (isCall && !(type instanceof SwiftFunctionType)) {
            return SwiftResolveResult.Validity.NOT_CALLABLE;
        }

        // For a call, the type compared against the expected type is the function's image, not the
        // function type itself.
        SwiftType actualType = isCall ? ((SwiftFunctionType) type).getImage() : type;

        // check return type with expected context
        if (expectedType != null) {
            if (!expectedType.accepts(actualType, getContext())) {
                return SwiftResolveResult.Validity.INVALID;
            }

            if (expectedTypeConversionCost != null) {
                long conversionCost =
                        SwiftTypeConversionCostCallMapper.countReturnType(expectedType, actualType, getContext());
                expectedTypeConversionCost.set(conversionCost);
            }
        }

        // calculate and check argument mapping
        if (isCall && myCheckUpToArgument != 0) {
            SwiftTypeAssignabilityChecker checker = new SwiftTypeAssignabilityChecker(getContext());
            SwiftFunctionDomainType domain = ((SwiftFunctionType) type).getDomain();
            SwiftCallArgumentMap<Object> map =
                    domain.mapTupleArguments(arguments, getContext(), checker, true, myCheckUpToArgument != -1);
            // A null map means the arguments could not be mapped to this domain.
            if (map == null) {
                return SwiftResolveResult.Validity.INVALID;
            }

            // Only when types are not checked and a specific index is given: a parameter index of
            // -1 for that argument makes the candidate invalid.
            if (!myCheckTypes && myCheckUpToArgument != -1) {
                if (map.getParameter(myCheckUpToArgument) == -1) {
                    return SwiftResolveResult.Validity.INVALID;
                }
            }
        }

        return SwiftResolveResult.Validity.VALID;
    }


    /**
     * Every substituted generic must have its substitution assignable to each of its declared
     * supertypes. An empty substitution map passes.
     */
    private boolean checkGenericConstraints(@NotNull SwiftSymbol symbol, @NotNull SwiftSubstitutor substitutor) {
        for (Map.Entry<SwiftGenericParameterSymbol, SwiftType> entry : substitutor.getSubstitutionMap().entrySet()) {
            SwiftGenericParameterSymbol generic = entry.getKey();
            SwiftType substitution = entry.getValue();
            for (SwiftClassType superType : generic.getSuperTypes()) {
                if (!superType.isAssignableFrom(substitution, getContext())) {
                    return false;
                }
            }
        }
        return true;
    }
}
