package com.jetbrains.swift.completion.proximity

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.CompletionWeigher
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Weighs the completion items that stand for a resolved symbol (their object is a [SwiftSymbolResult]) by that
 * symbol; other items get no weight.
 */
abstract class SwiftSymbolResultWeigher : CompletionWeigher() {
  abstract fun weigh(symbol: SwiftSymbol, location: CompletionLocation): Comparable<*>?

  override fun weigh(element: LookupElement, location: CompletionLocation): Comparable<*>? {
    val symbol = (element.`object` as? SwiftSymbolResult<*>)?.symbol ?: return null
    return weigh(symbol, location)
  }
}
