package com.jetbrains.swift.completion.proximity

import com.intellij.codeInsight.completion.CompletionLocation
import com.jetbrains.swift.completion.SwiftFunctionTypeArgumentsExtractor
import com.jetbrains.swift.symbols.SwiftCallableSymbol
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * Weighs based on parameter count.
 * This weigher is used by Code Completion and uses SwiftCallableSymbol, while SwiftSourceKitParameterCountWeigher uses
 * SwiftSourceKitCompletionLookupElement.item.
 */
internal object SwiftSymbolResultParameterCountWeigher : SwiftSymbolResultWeigher() {
  override fun weigh(symbol: SwiftSymbol, location: CompletionLocation): Int {
    // Non-callables get 0, the same weight as a callable with no parameters.
    if (symbol !is SwiftCallableSymbol) return 0
    val swiftDeclaredType = symbol.swiftDeclaredType
    // Parameters come from the declared function type, not from SourceKit items.
    return SwiftFunctionTypeArgumentsExtractor(swiftDeclaredType, location.project).getParameterWeigh()
  }
}
