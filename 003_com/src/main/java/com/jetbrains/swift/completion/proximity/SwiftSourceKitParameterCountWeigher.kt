package com.jetbrains.swift.completion.proximity

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.CompletionWeigher
import com.intellij.codeInsight.lookup.LookupElement
import com.jetbrains.swift.completion.SwiftSourceKitCompletionLookupElement
import com.jetbrains.swift.completion.SwiftSourceKitItemArgumentsExtractor

/**
 * This weigher is used by Code Completion and uses SwiftSourceKitCompletionLookupElement.item,
 * while SwiftSymbolResultParameterCountWeigher works primarily with SwiftCallableSymbols, another property
 * of LookupElements.
 */
internal object SwiftSourceKitParameterCountWeigher : CompletionWeigher() {
  override fun weigh(element: LookupElement, location: CompletionLocation): Int? {
    // Null for non-SourceKit elements, so the caller falls back to the symbol-based weigher.
    val ske = element.`as`(SwiftSourceKitCompletionLookupElement::class.java) ?: return null
    // Keywords take no parameters and are not weighed here.
    if (ske.kind.isKeyword) return null

    return SwiftSourceKitItemArgumentsExtractor(ske.item).getParameterWeigh()
  }
}
