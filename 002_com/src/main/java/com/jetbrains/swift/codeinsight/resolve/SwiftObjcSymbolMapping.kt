/*
 * Project service that maps each Objective-C symbol to a single Swift symbol, so repeated
 * conversions reuse one instance. Two concurrent maps are cached through CachedValuesManager on
 * the project. The project map is recomputed empty whenever the cidr out-of-block modification
 * tracker changes. The SDK map depends on NEVER_CHANGED, so it is never invalidated by a tracker.
 * Lookups try the project map before the SDK map, and cacheOrGet stores a candidate and returns
 * whichever mapping won.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.ModificationTracker
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.ConcurrencyUtil
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.swift.symbols.SwiftSymbol
import java.util.concurrent.ConcurrentMap

/**
 * To avoid creating duplicated symbols for the same OCSymbol from cidr plugin.
 */
class SwiftObjcSymbolMapping(private val myProject: Project, private val myManager: CachedValuesManager) {
    private val myProjectCache = object : CachedValueProvider<ConcurrentMap<OCSymbol<*>, SwiftSymbol>> {
        override fun compute(): CachedValueProvider.Result<ConcurrentMap<OCSymbol<*>, SwiftSymbol>> {
            return CachedValueProvider.Result.create<ConcurrentMap<OCSymbol<*>, SwiftSymbol>>(
                    ContainerUtil.newConcurrentMap(),
                    FileSymbolTablesCache.getInstance(myProject).cidrOutOfBlockModificationTracker
            )
        }
    }

    private val mySdkCache = object : CachedValueProvider<ConcurrentMap<OCSymbol<*>, SwiftSymbol>> {
        override fun compute(): CachedValueProvider.Result<ConcurrentMap<OCSymbol<*>, SwiftSymbol>> {
            return CachedValueProvider.Result.create<ConcurrentMap<OCSymbol<*>, SwiftSymbol>>(
                    ContainerUtil.newConcurrentMap(),
                    ModificationTracker.NEVER_CHANGED
            )
        }
    }

    /**
     * Null only when neither map holds the symbol.
     */
    operator fun get(symbol: OCSymbol<*>): SwiftSymbol? {
        return get(symbol, false) ?: get(symbol, true)
    }

    operator fun get(symbol: OCSymbol<*>, isSdkSymbol: Boolean): SwiftSymbol? {
        return myManager.getCachedValue(myProject, getCache(isSdkSymbol)).get(symbol)
    }

    private fun getCache(sdkSymbol: Boolean): CachedValueProvider<ConcurrentMap<OCSymbol<*>, SwiftSymbol>> =
            if (sdkSymbol) mySdkCache else myProjectCache

    fun cacheOrGet(symbol: OCSymbol<*>, swiftSymbol: SwiftSymbol, isSdkSymbol: Boolean = false): SwiftSymbol {
        val cache = myManager.getCachedValue(myProject, getCache(isSdkSymbol))
        // If another thread already stored a mapping for this symbol, the existing value is
        // returned and swiftSymbol is dropped, so callers must use the returned symbol rather than
        // their own.
        return ConcurrencyUtil.cacheOrGet(cache, symbol, swiftSymbol)
    }

    companion object {
        fun getInstance(project: Project): SwiftObjcSymbolMapping {
            return ServiceManager.getService(project, SwiftObjcSymbolMapping::class.java)
        }
    }
}
