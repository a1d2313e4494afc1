package com.jetbrains.swift.codeinsight.resolve.reference.typeReferenceResolve

import com.intellij.openapi.util.RecursionManager
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftTypeReference
import com.jetbrains.swift.psi.impl.types.AbstractDelegatingSymbolResult
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftTypeSymbol

internal class ProtocolResultWithSubstitutedAssociatedTypes(
  private val superProtocolResult: SwiftSymbolResult<out SwiftTypeSymbol>,
  private val reference: SwiftTypeReference,
  private val inheritor: SwiftTypeSymbol,
) : AbstractDelegatingSymbolResult<SwiftTypeSymbol>(superProtocolResult) {

  /**
   * Computed once, on first read of the substitutor, so the cache lookup runs only for results
   * whose substitutor is actually used.
   */
  private val resolvedSubstitutor: SwiftSubstitutor by
  lazy {
    val substitutionCache = SwiftSubstitutionCache.getInstance(reference.project)
    val context = SwiftContext.of(reference.context, reference.project)
    // Looks up the substitutor for the (inheritor, super protocol) pair in the substitution cache,
    // starting from the super protocol substitutor without its Self bindings.
    // The lookup compares cache keys, whose types may resolve through this result again: then the
    // wrapped protocol's own substitutor is used.
    RecursionManager.doPreventingRecursion(this, false) {
      substitutionCache.get(
        inheritor,
        superProtocolResult.symbol,
        superProtocolResult.substitutor.withSelves(null),
        context,
      )
    } ?: superProtocolResult.substitutor
  }

  /**
   * Every other member delegates to the wrapped protocol result; only the substitutor differs.
   */
  override fun getSubstitutor(): SwiftSubstitutor = resolvedSubstitutor
}
