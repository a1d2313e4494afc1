/*
 * Resolves a name to Swift symbols and, when type checking is on, confirms each candidate by
 * inferring its generic substitutor. Symbols arrive one at a time through doProcess, which records
 * each with a validity built from the resolve state, the subclass's checkCandidate and access
 * control. After processing, collectResults picks a path: strategy filtering alone, dropping
 * invalid entries, or running recursive inference on every candidate and then filtering. Inference
 * goes through a shared RecursiveResolveContext keyed by the call's cacheKey, and candidates whose
 * substitutor cannot be inferred or whose extension constraints fail are dropped.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftConstrainedGenericChecker
import com.jetbrains.swift.codeinsight.resolve.SwiftConstrainedGenericInferrer
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveService
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolsManager
import com.jetbrains.swift.codeinsight.resolve.recursive.CacheKind
import com.jetbrains.swift.codeinsight.resolve.recursive.GenericValue
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveContext
import com.jetbrains.swift.codeinsight.resolve.recursive.RecursiveResolveLogger
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftCallableReferenceInfo
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftInitializerSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.recursive.createGenericValue
import com.jetbrains.swift.codeinsight.resolve.validity
import com.jetbrains.swift.codeinsight.resolve.reference.accessControlContext
import com.jetbrains.swift.codeinsight.resolve.reference.cacheKey
import com.jetbrains.swift.codeinsight.resolve.reference.isQualified

abstract class SwiftRecursiveResolverProcessor<T : SwiftSymbol>(
  name: String?,
  context: SwiftPlace,
  kinds: EnumSet<SwiftDeclarationKind>,
  protected val callInfo: SwiftCallableReferenceInfo,
  protected val checkUpToArgument: Int,
  protected val checkTypes: Boolean,
  acceptMultipleResults: Boolean) : SwiftCachingResolverProcessor<T>(name, context, kinds) {
  protected val genericHelper = SwiftGenericHelper<T>(callInfo, context)
  /**
   * With no name, every candidate is kept and processing never stops early.
   */
  private val acceptMultipleResults = acceptMultipleResults || name == null

  /**
   * Returns false, ending processing, only when single results are wanted and hasAccessibleResults
   * is already true after this symbol is added.
   */
  override fun doProcess(symbol: T, state: ResolveState): Boolean {
    var validity = state.validity
    // checkCandidate runs only for states that are still valid; a state that already carries a
    // problem keeps it without being rechecked.
    if (validity.isValid) {
      validity = validity.merge(checkCandidate(symbol, state))
    }
    // INVALID stays as it is, while any other validity is merged with INACCESSIBLE when access
    // control rejects the symbol.
    if (validity !== Validity.INVALID && !isAccessible(symbol)) {
      validity = validity.merge(Validity.INACCESSIBLE)
    }

    addResult(symbol, state, validity)
    return acceptMultipleResults || !hasAccessibleResults()
  }

  protected fun isAccessible(symbol: SwiftSymbol): Boolean {
    return callInfo.accessControlContext.canAccess(symbol, false)
  }

  protected abstract fun checkCandidate(symbol: T, state: ResolveState): Validity

  /**
   * Three outcomes: without type checking, results are only strategy-filtered, using invalid for a
   * named lookup or incomplete otherwise. With no valid results, inference is skipped and only
   * INVALID entries are removed. Otherwise every candidate goes through recursive inference before
   * the fully checked filter.
   */
  override fun collectResults(unfilteredResults: List<SwiftSymbolResult<T>>): List<SwiftSymbolResult<T>> {
    return when {
      !checkTypes -> filteringStrategy.filterResults(unfilteredResults,
                                                     if (name != null) SwiftFilteringStrategy.ResolveState.invalid
                                                     else SwiftFilteringStrategy.ResolveState.incomplete)

      !hasValidResults() -> unfilteredResults.filter { it.validity != Validity.INVALID }
      else -> {
        val lazyCheckedCandidates = doRecursiveInference(unfilteredResults)
        filterValidResults(lazyCheckedCandidates)
      }
    }
  }

  protected open fun filterValidResults(lazyCheckedCandidates: List<SwiftSymbolResult<T>>): List<SwiftSymbolResult<T>> {
    return filteringStrategy.filterResults(lazyCheckedCandidates, SwiftFilteringStrategy.ResolveState.fullyChecked)
  }

  /**
   * Only members declared inside an extension are checked; every other symbol passes. The
   * extension's requirements are tested against the inferred substitutor.
   */
  private fun checkConstraints(symbol: T, substitutor: SwiftSubstitutor): Boolean {
    if (symbol !is SwiftMemberSymbol) {
      return true
    }

    val containingSymbol = symbol.containingTypeSymbol as? SwiftExtensionSymbol ?: return true

    val inferrer = getConstraintInferrerForContext(symbol)
    return SwiftConstrainedGenericChecker(substitutor, inferrer, place).check(containingSymbol.requirements)
  }

  private fun getConstraintInferrerForContext(symbol: T): SwiftConstrainedGenericInferrer? {
    val location = if (place.place != null) place.place else null
    // No inferrer is built for a missing place, a qualified reference or an initializer; in all
    // other cases it comes from the member symbol that contains the place.
    if (location == null || callInfo.isQualified || symbol is SwiftInitializerSymbol) {
      return null
    }
    val memberContext = SwiftResolveService.getInstance(project).getContainingMemberSymbol(location)
    return SwiftConstrainedGenericInferrer.create(memberContext, null, project)
  }

  protected fun doRecursiveInference(unfilteredResults: List<SwiftSymbolResult<T>>): List<SwiftSymbolResult<T>> {
    // The context is taken for the current checkTypes value; candidates that come back null from
    // inference are dropped through mapNotNull.
    val resolveContext = SwiftSymbolsManager.getInstance(project).getResolveContext(checkTypes)
    return unfilteredResults.mapNotNull { doRecursiveInference(it, resolveContext) }
  }

  protected open fun <K : T> doRecursiveInference(result: SwiftSymbolResult<K>, resolveContext: RecursiveResolveContext): SwiftSymbolResult<K>? {
    return inferSubstitutorAndCheck(result, resolveContext)
  }

  private fun <K : T> inferSubstitutorAndCheck(result: SwiftSymbolResult<K>,
                                               resolveContext: RecursiveResolveContext): SwiftSymbolResult<K>? {
    val cacheKey = callInfo.cacheKey
    val valueToTry = createGenericValue(result)

    if (RecursiveResolveLogger.LOG.isTraceEnabled) {
      RecursiveResolveLogger.LOG.trace("start substitutor inference: " + result.symbol.name)
    }
    val inferredResult = resolveContext.tryRecursiveGenericInference(cacheKey, valueToTry, CacheKind.resolve(), project)

    if (inferredResult == null) {
      if (RecursiveResolveLogger.LOG.isTraceEnabled) {
        RecursiveResolveLogger.LOG.trace("substitutor is not inferred: " + result.symbol.name)
      }
      return null
    }

    // Constraints are checked again only when inference changed the substitutor, so a candidate is
    // dropped only when its substitutor differs and the extension requirements fail.
    if (!(inferredResult.substitutor.equalsInContext(result.substitutor, place))
        && !(checkConstraints(inferredResult.symbol, inferredResult.substitutor))) {
      return null
    }
    return inferredResult
  }

  /**
   * Wraps a single result as a generic value whose list form is that one result.
   */
  protected open fun <K : T> createGenericValue(result: SwiftSymbolResult<K>): GenericValue<List<SwiftSymbolResult<K>>, SwiftSymbolResult<K>> {
    return createGenericValue(result, callInfo, place, { symbolResult-> listOf(symbolResult) }, genericHelper)
  }
}
