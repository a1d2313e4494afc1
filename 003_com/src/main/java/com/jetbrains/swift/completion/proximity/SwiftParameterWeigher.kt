package com.jetbrains.swift.completion.proximity

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.CompletionWeigher
import com.intellij.codeInsight.lookup.LookupElement

/**
 * Gives higher priority to symbols with the less amount of required parameters
 */
object SwiftParameterWeigher : CompletionWeigher() {
  override fun weigh(element: LookupElement, location: CompletionLocation): Int? {
    // A SourceKit weight wins. If it is null (not a SourceKit element, or a keyword), the
    // symbol-based weight is used, and a non-Int result becomes null.
    return SwiftSourceKitParameterCountWeigher.weigh(element, location)
           ?: SwiftSymbolResultParameterCountWeigher.weigh(element, location) as? Int
  }
}
