/*
 * Remembers whether one Swift callable symbol inherits another, keyed by the (base, inheritor)
 * pair and stored in a project-bound SwiftSymbolDependentCache, computing misses through
 * SwiftInheritanceService.
 */
package com.jetbrains.swift.codeinsight.resolve.inheritance

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftSymbolDependentCache
import com.jetbrains.swift.symbols.SwiftCallableSymbol

import kotlin.jvm.JvmStatic

/**
 * In order to track method inheritance, this class handles that by caching per pair of methods and delegating to [SwiftInheritanceService].
 */

@Service
class SwiftCallableInheritorCache(project: Project) {

    private val cache = SwiftSymbolDependentCache<Key, Boolean>(project)

    @Deprecated(
        "Please use SwiftInheritorService#checkDirectInheriting instead",
        ReplaceWith("inheritanceService.checkDirectInheriting(base, inheritor)"))
    fun get(
        base: SwiftCallableSymbol,
        inheritor: SwiftCallableSymbol,
        inheritanceService: SwiftInheritanceService,
    ): Boolean {
        // An inheritor with no containing type returns false before the cache is consulted, so
        // such pairs are never stored.
        val targetTypeSymbol = inheritor.containingTypeSymbol ?: return false
        // The first computed answer for a pair is kept, and later calls return it even when a
        // different service is passed.
        return cache.getOrPut(Key(base, inheritor)) {
            inheritanceService.checkCallableInheritingUncached(base, inheritor, targetTypeSymbol)
        }
    }

    /**
     * Data-class equality makes equal pairs share one entry, while (a, b) and (b, a) stay
     * distinct.
     */
    private data class Key(
        val base: SwiftCallableSymbol,
        val inheritor: SwiftCallableSymbol,
    )

    companion object {
        @JvmStatic
        fun getInstance(project: Project): SwiftCallableInheritorCache = project.service()
    }
}
