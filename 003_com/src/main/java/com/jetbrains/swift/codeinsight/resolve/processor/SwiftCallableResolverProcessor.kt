/*
 * Resolves references to callable Swift symbols (methods, functions, operators, subscripts,
 * properties) by filtering candidates in stages. checkCandidate runs cheap per-symbol checks
 * first: staticness, key-path kinds, optional-method chaining, argument labels and a type check
 * against the soft argument tuple. createResult then records an initial mutating state, and
 * doRecursiveInference completes it and rejects results whose mutation the call context forbids.
 * filterValidResults finally narrows ambiguity by matching each candidate's result type against a
 * single expected type and keeping the cheapest conversions. Operator lookups take a fast path in
 * collectResults that tries non-generic, non-protocol operators before the general pipeline.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftMutatingState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.impl.SwiftPsiUtil
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.impl.types.asFunctionType
import com.jetbrains.swift.psi.impl.types.asOptionalType
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeAssignabilityChecker
import com.jetbrains.swift.psi.impl.types.sequence.SwiftTypeConversionCostCallMapper
import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCost
import com.jetbrains.swift.psi.impl.types.substitution.SwiftExpectedTypeInfo
import com.jetbrains.swift.psi.impl.types.substitution.SwiftPartialSubstitutor
import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutionUtil
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.psi.types.SwiftTupleType
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftDeclarationSpecifiers
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftSettableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.isBridgedImplementation
import com.jetbrains.swift.codeinsight.resolve.isMetaProtocol
import com.jetbrains.swift.codeinsight.resolve.isMetaProtocolImpl
import com.jetbrains.swift.codeinsight.resolve.isStatic
import com.jetbrains.swift.psi.impl.types.unwrapOptional
import com.jetbrains.swift.codeinsight.resolve.substitutor
import com.jetbrains.swift.codeinsight.resolve.reference.accessControlContext
import com.jetbrains.swift.codeinsight.resolve.reference.argumentLabels
import com.jetbrains.swift.codeinsight.resolve.reference.cacheKey
import com.jetbrains.swift.codeinsight.resolve.reference.isCall
import com.jetbrains.swift.codeinsight.resolve.reference.isImplicitlyQualified
import com.jetbrains.swift.codeinsight.resolve.reference.mutatingContext
import com.jetbrains.swift.codeinsight.resolve.reference.optionalChainingLevel
import com.jetbrains.swift.codeinsight.resolve.reference.place

open class SwiftCallableResolverProcessor<T : SwiftSymbol>(name: String?, context: SwiftPlace, kinds: EnumSet<SwiftDeclarationKind>,
                                                           callInfo: SwiftCallableReferenceInfo, checkUpToArgument: Int, checkTypes: Boolean
) : SwiftRecursiveResolverProcessor<T>(name, context, kinds, callInfo, checkUpToArgument, checkTypes, true) {
    /**
     * Argument tuple built with the non-final flag, used only for the early check in
     * checkCandidate; filterValidResults rebuilds the arguments with the flag set to true.
     */
    private val softArgument: SwiftTupleType? = callInfo.getCallArguments(checkUpToArgument, false)
    /**
     * True when the reference sits inside a key path expression; this limits candidates to
     * declaration types, properties and subscripts, and checkStaticness then rejects static
     * members.
     */
    private val isKeyPath = SwiftPsiUtil.getContainingKeyPathExpression(callInfo.place) != null

    override val filteringStrategy: SwiftFilteringStrategy<T> = SwiftCallableFilteringStrategy(context, callInfo)

    override fun checkCandidate(symbol: T, state: ResolveState): SwiftResolveResult.Validity {
        if (!checkStaticness(symbol, state)) {
            return SwiftResolveResult.Validity.INVALID
        }
        if (isKeyPath) {
            val declarationKind = symbol.declarationKind
            if (!declarationKind.isDeclarationType() && declarationKind != SwiftDeclarationKind.property &&
                declarationKind != SwiftDeclarationKind.subscript
            ) {
                return SwiftResolveResult.Validity.INVALID
            }
        }

        // Methods marked optional are accepted only when bridging is not explicitly false; when
        // types are checked and bridging is unknown (null), exactly one level of optional chaining
        // is required. A non-optional method under type checking must not be reached through
        // optional chaining at all.
        if (symbol.declarationKind == SwiftDeclarationKind.method) {
            if (symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.OPTIONAL)) {
                val isBridgedImplementation = state.isBridgedImplementation()
                if (isBridgedImplementation == false) return SwiftResolveResult.Validity.INVALID
                if (checkTypes && isBridgedImplementation != true && callInfo.optionalChainingLevel != 1) {
                    return SwiftResolveResult.Validity.INVALID
                }
            } else if (checkTypes && callInfo.optionalChainingLevel != 0) {
                return SwiftResolveResult.Validity.INVALID
            }
        }
        // Label or kind failures, and completion mode, return before the costlier substituted-type
        // check, which uses no expected type and no cost reference.
        val validity = checkArgumentLabels(symbol)
        return if (!validity.isValid || isCompletion) validity else
            validity.merge(checkSubstitutedCandidate(
                symbol, state.substitutor, null, softArgument, null, state.isStatic()
            ))
    }

    /**
     * Returns false to reject a symbol whose static or instance nature does not fit the lookup
     * context.
     */
    protected open fun checkStaticness(symbol: T, state: ResolveState): Boolean {
        val inStaticContext = state.isStatic()
        val isStatic = SwiftResolveUtil.isClassOrStatic(symbol)
        // When types are checked, a mutating member that is referenced but not called from an
        // instance context is rejected.
        if (checkTypes && !callInfo.isCall && !inStaticContext && symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.MUTATING)) {
            return false
        }
        if (isKeyPath) {
            return !isStatic
        }
        // In a static context, meta-protocol implementations allow only static members and meta
        // protocols allow none. Any other callable symbol is accepted there whatever its own
        // staticness.
        if (inStaticContext) {
            if (state.isMetaProtocolImpl()) return isStatic
            if (state.isMetaProtocol()) return false
            if (symbol is SwiftCallableSymbol) return true
        }
        // Operator functions pass in any context; everything else must match, e.g. a static symbol
        // in an instance context yields false.
        return symbol.declarationKind.isOperatorFunction() || isStatic == inStaticContext
    }

    /**
     * Compares labels only for a full, type-checked call (checkUpToArgument == -1); partial checks
     * and calls without recorded labels are VALID. Example: two labels against a one-parameter
     * function type fail on the count check; labels matching the count are then compared pairwise
     * with external names using null-safe equality.
     */
    private fun checkArgumentLabels(symbol: T): SwiftResolveResult.Validity {
        return if (checkUpToArgument == -1 && checkTypes) {
            val argumentLabels = callInfo.argumentLabels ?: return SwiftResolveResult.Validity.VALID
            if (symbol !is SwiftCallableSymbol) {
                return SwiftResolveResult.Validity.NOT_CALLABLE
            }
            val functionType = symbol.swiftDeclaredType
            val domain = functionType.domain

            if (domain.itemCount() != argumentLabels.size) {
                return SwiftResolveResult.Validity.INVALID
            }

            for (i in 0 until domain.itemCount()) {
                val label = argumentLabels[i]
                val externalName = domain[i].externalName

                if (!StringUtil.equals(label, externalName)) {
                    return SwiftResolveResult.Validity.INVALID
                }
            }

            SwiftResolveResult.Validity.VALID
        } else SwiftResolveResult.Validity.VALID
    }

    /**
     * Completion mode: no name to match and no type checking.
     */
    private val isCompletion: Boolean
        get() = !checkTypes && name == null

    override fun collectResults(unfilteredResults: List<SwiftSymbolResult<T>>): List<SwiftSymbolResult<T>> {
        // Fast path only for type-checked operator lookups that already have valid results;
        // protocol-declared and generic operators are skipped because they need more inference.
        if (checkTypes && hasValidResults() && isProcessingOperatorFunctions) {
            val fastOperators = unfilteredResults.asSequence()
                .filter { fastResult ->
                    val symbol = fastResult.symbol as? SwiftMemberSymbol
                    symbol?.containingTypeSymbol !is SwiftProtocolSymbol
                }
                .filter(::hasNoGenerics)
                .toList()

            if (fastOperators.isNotEmpty()) {
                val filtered = doRecursiveInference(fastOperators)

                // If no fast candidate survives, the whole unfiltered list goes through the
                // superclass instead.
                if (filtered.isNotEmpty()) {
                    return filterValidResults(filtered)
                }
            }
        }

        return super.collectResults(unfilteredResults)
    }

    /**
     * True when kinds is exactly OPERATOR_FUNCTIONS, or holds a single kind from it; singleOrNull
     * gives null for empty or multi-kind sets, which contains then rejects.
     */
    private val isProcessingOperatorFunctions: Boolean
        get() = SwiftDeclarationKind.OPERATOR_FUNCTIONS.contains(kinds.singleOrNull()) ||
                kinds == SwiftDeclarationKind.OPERATOR_FUNCTIONS

    private fun hasNoGenerics(symbolResult: SwiftSymbolResult<T>): Boolean {
        val symbol = symbolResult.symbol
        return SwiftSubstitutionUtil.collectGenerics(symbol, false).isEmpty()
    }

    override fun <K : @UnsafeVariance T> doRecursiveInference(result: SwiftSymbolResult<K>,
                                                              resolveContext: RecursiveResolveContext
    ): SwiftSymbolResult<K>? {
        // Results that fail the mutability check after recursive inference are dropped as null.
        val r = super.doRecursiveInference(result, resolveContext) ?: return null
        return inferMutabilityAndCheck(r, resolveContext).takeIf { it.isValidResult }
    }

    protected open fun <K : @UnsafeVariance T> inferMutabilityAndCheck(
        originalResult: SwiftSymbolResult<K>,
        resolveContext: RecursiveResolveContext
    ): SwiftSymbolResult<K> {
        // After this call the mutating state is always non-null, so the assertion below holds.
        var result = inferMutabilityFromContext(originalResult, resolveContext)
        val mutatingState = result.mutatingState!!
        val symbol = result.symbol
        val mutatingContext = callInfo.mutatingContext

        // Invalidates when a mutating symbol is used where the context cannot be mutated, or when
        // the symbol is mutated but the context may not mutate it.
        if (mutatingState.isMutating && !mutatingContext.canSymbolMutateContext(symbol) ||
                mutatingState.isMutated && !mutatingContext.canMutateSymbol(symbol)
        ) {
            result = result.invalidate()
        }

        // A mutated yet still accessible result also needs setter access; otherwise it stays found
        // but is marked INACCESSIBLE_SETTER.
        if (result.isAccessible && mutatingState.isMutated) {
            if (!callInfo.accessControlContext.canAccess(symbol, true)) {
                result = result.withValidity(SwiftResolveResult.Validity.INACCESSIBLE_SETTER)
            }
        }
        return result
    }

    private fun <K : @UnsafeVariance T> inferMutabilityFromContext(result: SwiftSymbolResult<K>,
                                                                   resolveContext: RecursiveResolveContext
    ): SwiftSymbolResult<K> {

        // States already set by createResult are kept; only settable symbols arrive with null.
        if (result.mutatingState != null) return result
        return resolveContext.tryRecursiveInference(
            callInfo.cacheKey,
            listOf(result),
            CacheKind.resolve(),
            project
        ) {
            // Settable symbols become MutatingAndMutated when the context mutates them, else
            // NonMutating; if recursive inference yields null the state defaults to NonMutating.
            result.withMutatingState(if (callInfo.mutatingContext.isMutated) SwiftMutatingState.MutatingAndMutated else SwiftMutatingState.NonMutating)
        } ?: result.withMutatingState(SwiftMutatingState.NonMutating)
    }

    override fun createResult(
            symbol: T,
            state: ResolveState,
            validity: SwiftResolveResult.Validity
    ): SwiftSymbolResult<T> {
        // Non-settable symbols are Mutating only when called and declared mutating; settable ones
        // get null, to be resolved later by inferMutabilityFromContext.
        val mutatingState = inferMutabilityFromSymbol(symbol, callInfo.isCall)
        return SwiftSymbolResult.create(
                symbol,
                state.substitutor,
                mutatingState,
                validity,
                state.isStatic()
        )
    }

    private fun inferMutabilityFromSymbol(symbol: T, isCall: Boolean): SwiftMutatingState? {

        if (symbol is SwiftSettableSymbol) return null
        return if (isCall && symbol.hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.MUTATING))
            SwiftMutatingState.Mutating else SwiftMutatingState.NonMutating
    }

    override fun filterValidResults(lazyCheckedCandidates: List<SwiftSymbolResult<T>>
    ): List<SwiftSymbolResult<T>> {
        val filteredLazyCheckedCandidates = filteringStrategy
                .filterResults(lazyCheckedCandidates, SwiftFilteringStrategy.ResolveState.argumentsOnlyChecked)

        // A single survivor is returned at once unless the reference is implicitly qualified,
        // which always goes through the expected-type pass.
        if (filteredLazyCheckedCandidates.size == 1 && !callInfo.isImplicitlyQualified) {
            return filteredLazyCheckedCandidates
        }
        val resolveContext = SwiftSymbolsManager.getInstance(project).getResolveContext(checkTypes)
        var lowestTypeConversionCost: SwiftConversionCost? = null // of matching results
        val lowestTypeConversionCandidates = ArrayList<SwiftSymbolResult<T>>()
        val matchingCandidates = ArrayList<SwiftSymbolResult<T>>()
        val stillAmbiguousCandidates = ArrayList<SwiftSymbolResult<T>>()
        for (result in filteredLazyCheckedCandidates) {
            val expectedTypeConversionCost: Ref<SwiftConversionCost> = Ref(null)
            val matches = resolveContext.tryRecursiveInference(
                callInfo.cacheKey,
                listOf(result),
                CacheKind.resolve(),
                project
            ) {
                // Inside recursive inference the candidate is matched against the fully built
                // arguments, and only when exactly one expected type exists; several or none give
                // null, leaving the candidate ambiguous.
                val arguments = callInfo.getCallArguments(checkUpToArgument, true)
                val expectedTypes = callInfo.getExpectedTypes(false, SwiftPartialSubstitutor.EMPTY)
                val info = expectedTypes.singleOrNull()
                if (info != null) {
                    val symbol = result.symbol
                    val substitutor = result.substitutor
                    val accepted = checkSubstitutedCandidate(symbol, substitutor, info, arguments,
                        expectedTypeConversionCost, result.isInStaticContext) == SwiftResolveResult.Validity.VALID

                    // Cost was stored into expectedTypeConversionCost before argument mapping, so
                    // an accepted candidate always has a cost.
                    return@tryRecursiveInference accepted
                }
                null
            }
            when (matches) {
                true -> {
                    // A strictly lower cost clears the lowest list, so earlier cheaper-looking
                    // matches are discarded there. Example: costs 3, 1, 2 give a lowest list of
                    // [cost 1], with cost 3 dropped by the clear and cost 2 stored in
                    // matchingCandidates.
                    if (lowestTypeConversionCost == null || expectedTypeConversionCost.get().compareTo(lowestTypeConversionCost) < 0) {
                        lowestTypeConversionCandidates.clear()
                        lowestTypeConversionCost = expectedTypeConversionCost.get()
                    }
                    if (lowestTypeConversionCost == expectedTypeConversionCost.get()) {
                        lowestTypeConversionCandidates.add(result)
                    } else {
                        matchingCandidates.add(result)
                    }
                }
                null -> stillAmbiguousCandidates.add(result)
                false -> {}
            }
        }
        // Preference order: cheapest matches, other matches, then candidates whose match could not
        // be decided; false results are discarded.
        val candidates = when {
            lowestTypeConversionCandidates.isNotEmpty() -> lowestTypeConversionCandidates
            matchingCandidates.isNotEmpty() -> matchingCandidates
            stillAmbiguousCandidates.isNotEmpty() -> stillAmbiguousCandidates
            else -> emptyList()
        }
        return filteringStrategy.filterResults(candidates, SwiftFilteringStrategy.ResolveState.fullyChecked)
    }

    /**
     * Shared by the early check (no expected type, soft arguments) and the expected-type pass; the
     * cost reference is filled only when both expectedType and the reference are given.
     */
    protected open fun checkSubstitutedCandidate(symbol: T,
                                            substitutor: SwiftSubstitutor,
                                            expectedType: SwiftExpectedTypeInfo?,
                                            arguments: SwiftTupleType?,
                                            expectedTypeConversionCost: Ref<SwiftConversionCost>?,
                                            isInStaticContext: Boolean
    ): SwiftResolveResult.Validity {
        if (!checkGenericConstraints(substitutor)) return SwiftResolveResult.Validity.INVALID

        // Builds the symbol's type under the substitutor for this call and static context; null
        // rejects the candidate.
        val preparedType = SwiftTypeUtil.prepareType(symbol, substitutor, callInfo, isInStaticContext)

        if (preparedType == null) {
            return SwiftResolveResult.Validity.INVALID
        }

        var isUnwrapped = false
        // With arguments, the type must be a function or an optional wrapping one; the optional
        // case is remembered so the result can demand unwrapping.
        val callType = if (arguments != null) {
            preparedType.asFunctionType() ?: (preparedType.asOptionalType())?.let {
                it.unwrapOptional()
            }?.asFunctionType()?.apply { isUnwrapped = true }
                    ?: return SwiftResolveResult.Validity.NOT_CALLABLE
        } else null

        if (expectedType != null) {
            // For calls the expected type is compared with the function's return type, otherwise
            // with the prepared type itself.
            val actualType = callType?.image ?: preparedType
            if (!expectedType.accepts(actualType, place)) {
                return SwiftResolveResult.Validity.INVALID
            }
            if (expectedTypeConversionCost != null) {
                expectedTypeConversionCost.set(SwiftTypeConversionCostCallMapper.countReturnType(expectedType, actualType, place))
            }
        }

        // checkUpToArgument of 0 skips argument mapping; -1 maps all arguments, other values map
        // partially.
        if (arguments != null && callType != null && checkUpToArgument != 0) {
            val checker = SwiftTypeAssignabilityChecker(place)
            val map = callType.domain
                    .mapTupleArguments(arguments, place, checker, true, checkUpToArgument != -1)
            // Without type checking, a partial check also fails when the argument at
            // checkUpToArgument maps to no parameter (index -1).
            if (map == null || (!checkTypes && checkUpToArgument != -1 && map.getParameter(checkUpToArgument) == -1)) {
                return SwiftResolveResult.Validity.INVALID
            }
        }

        // Reached only after all other checks pass, so an optional function that otherwise fits
        // reports NOT_CALLABLE_WITHOUT_UNWRAPPING rather than VALID.
        if (isUnwrapped) return SwiftResolveResult.Validity.NOT_CALLABLE_WITHOUT_UNWRAPPING
        return SwiftResolveResult.Validity.VALID
    }

    // each substituted type must be assignable to every supertype of its generic parameter
    private fun checkGenericConstraints(substitutor: SwiftSubstitutor): Boolean {
        // An empty substitution map passes; one unmet supertype rejects the whole substitutor.
        return substitutor.genericParameterSubstitutionMap.entries.all { (generic, substitution) ->
            !generic.getSuperTypes(project).any { !it.isAssignableFrom(substitution, place) }
        }
    }
}
