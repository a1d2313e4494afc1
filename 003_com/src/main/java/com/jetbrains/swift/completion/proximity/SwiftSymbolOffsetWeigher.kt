package com.jetbrains.swift.completion.proximity

import com.intellij.codeInsight.completion.CompletionLocation
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Prefers symbols declared in the completed file before the caret, the nearest first (a larger weight ranks
 * higher); symbols of other files, or declared after the caret, all weigh the same, below them.
 */
class SwiftSymbolOffsetWeigher : SwiftSymbolResultWeigher() {
  override fun weigh(symbol: SwiftSymbol, location: CompletionLocation): Int {
    val parameters = location.completionParameters ?: return -1
    val file = parameters.originalFile.virtualFile ?: return -1
    if (symbol.containingFile != file) return -1
    val offset = symbol.offset
    return if (offset in 0..parameters.offset) offset else -1
  }
}
