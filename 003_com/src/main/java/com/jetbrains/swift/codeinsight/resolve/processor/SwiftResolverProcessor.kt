/*
 * Collects Swift symbols for a name without any generic inference. Each symbol is recorded with
 * the validity from its resolve state, downgraded when access control rejects it. Results are then
 * filtered by the identity strategy according to whether valid, invalid or no results were seen.
 */
package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveResult.Validity
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.accesscontrol.SwiftAccessControlContext
import com.jetbrains.swift.psi.SwiftDeclarationKind
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.EnumSet
import com.jetbrains.swift.codeinsight.resolve.validity

open class SwiftResolverProcessor<T : SwiftSymbol>
@JvmOverloads constructor(name: String?, context: SwiftPlace,
                          kinds: EnumSet<SwiftDeclarationKind>,
                          private val acceptMultipleResults: Boolean = true,
                          private val accessControlContext: SwiftAccessControlContext = SwiftAccessControlContext.GLOBAL_CONTEXT)
  : SwiftCachingResolverProcessor<T>(name, context, kinds) {
  override fun doProcess(symbol: T, state: ResolveState): Boolean {
    var validity = state.validity

    // Only a VALID state becomes INACCESSIBLE, and it is replaced rather than merged; every other
    // validity is kept.
    if (validity === Validity.VALID && !accessControlContext.canAccess(symbol, false)) {
      validity = Validity.INACCESSIBLE
    }

    addResult(symbol, state, validity)
    // Processing stops only for a named lookup that wants a single result and already holds an
    // accessible one.
    return acceptMultipleResults || name == null || !hasAccessibleResults()
  }

  /**
   * Valid results are filtered as fully checked. If only invalid results exist, a named lookup
   * uses the invalid state and an unnamed one uses incomplete. With no results, the list is empty.
   */
  public override fun collectResults(unfilteredResults: List<SwiftSymbolResult<T>>): List<SwiftSymbolResult<T>> {
    return when {
      hasValidResults() -> filteringStrategy.filterResults(unfilteredResults, SwiftFilteringStrategy.ResolveState.fullyChecked)
      hasInvalidResults() -> filteringStrategy.filterResults(unfilteredResults,
                                                             if (name != null) SwiftFilteringStrategy.ResolveState.invalid
                                                             else SwiftFilteringStrategy.ResolveState.incomplete)
      else -> emptyList()
    }
  }

  override val filteringStrategy: SwiftFilteringStrategy<in T>
    get() = SwiftFilteringStrategy.ID
}
