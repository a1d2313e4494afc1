/*
 * Memoizes, per member symbol, the substitutor for one fixed type symbol, computing any miss
 * through the project-wide substitution cache.
 */
package com.jetbrains.swift.lang.generate

import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.inheritance.SwiftSubstitutionCache
import com.jetbrains.swift.psi.impl.types.SwiftTypeUtil
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.psi.types.SwiftSubstitutor
import com.jetbrains.swift.symbols.SwiftExtensionSymbol
import com.jetbrains.swift.symbols.SwiftMemberSymbol
import com.jetbrains.swift.symbols.SwiftProtocolSymbol
import com.jetbrains.swift.symbols.SwiftTypeSymbol
import java.util.IdentityHashMap

/**
 * Keys are compared by reference, so equal but distinct member objects get separate entries.
 */
internal class SwiftSubstitutorCache(
  val project: Project,
  val symbol: SwiftTypeSymbol
) : IdentityHashMap<SwiftMemberSymbol, SwiftSubstitutor>() {

  /**
   * A miss is stored before it is returned, so later calls with the same object skip the lookup.
   */
  override fun get(key: SwiftMemberSymbol): SwiftSubstitutor =
    super.get(key) ?: getSubstitutor(key).also { put(key, it) }

  private fun getSubstitutor(memberSymbol: SwiftMemberSymbol): SwiftSubstitutor {
    val containingTypeSymbol = memberSymbol.containingTypeSymbol
    // A member with no containing type, or a target that is a protocol or a protocol extension,
    // gets the empty substitutor.
    if (containingTypeSymbol == null || symbol is SwiftProtocolSymbol ||
        symbol is SwiftExtensionSymbol && symbol.resolveBaseTypeSymbol() is SwiftProtocolSymbol) {
      return SwiftSubstitutor.EMPTY
    }
    val substitutionCache = SwiftSubstitutionCache.getInstance(project)
    val substitutor =
      if (SwiftTypeUtil.isProtocolOrProtocolExtension(containingTypeSymbol))
        substitutionCache[symbol]
      else
        substitutionCache[symbol, containingTypeSymbol, SwiftSubstitutor.EMPTY, SwiftContext.of(symbol, project)]
    return substitutor.withSelves(symbol)
  }
}
