/*
 * Keeps a per-project cache that maps Objective-C symbols to Swift symbols. Keys are compared by
 * identity and held weakly, so an entry can go away once its OC symbol is no longer referenced.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.util.ConcurrencyUtil
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

import java.util.concurrent.ConcurrentMap

import kotlin.jvm.JvmStatic

class SwiftObjcSymbolMapping {
  private val myCache: ConcurrentMap<OCSymbol, SwiftSymbol> = CollectionFactory.createConcurrentWeakIdentityMap()

  operator fun get(symbol: OCSymbol): SwiftSymbol? = myCache[symbol]

  /**
   * If a mapping already exists, that one is returned and the given Swift symbol is dropped, so
   * concurrent callers end up sharing one instance.
   */
  fun cacheOrGet(symbol: OCSymbol, swiftSymbol: SwiftSymbol): SwiftSymbol = ConcurrencyUtil.cacheOrGet(myCache, symbol, swiftSymbol)

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftObjcSymbolMapping = project.service()
  }
}
