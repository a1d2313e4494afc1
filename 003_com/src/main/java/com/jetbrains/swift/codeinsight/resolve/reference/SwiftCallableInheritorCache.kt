/*
 * Remembers, per project, whether one Swift callable symbol inherits from another, keeping each
 * Boolean answer in the base class's cache map.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.jetbrains.swift.search.SwiftSearchUtil
import com.jetbrains.swift.symbols.SwiftCallableSymbol

class SwiftCallableInheritorCache(project: Project) : SwiftSymbolDependentCache<SwiftCallableInheritorCache.Key, Boolean>(project) {

  /**
   * The first call for a pair runs the uncached search, and later calls with equal symbols reuse
   * the stored result.
   */
  operator fun get(base: SwiftCallableSymbol, inheritor: SwiftCallableSymbol) =
    cache.getOrPut(Key(base, inheritor)) { SwiftSearchUtil.checkInheritingUncached(base, inheritor) }

  /**
   * Equality is based on both fields in order, so swapping base and inheritor gives a different
   * key.
   */
  data class Key(val base: SwiftCallableSymbol, val inheritor: SwiftCallableSymbol)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftCallableInheritorCache = project.getService(SwiftCallableInheritorCache::class.java)
  }
}
