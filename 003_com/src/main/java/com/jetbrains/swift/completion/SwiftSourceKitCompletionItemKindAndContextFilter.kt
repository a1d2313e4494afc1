/*
 * Filters items by symbol kind and, when a context is set, also by completion context. The include
 * flag decides whether matching items pass or are rejected.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind

class SwiftSourceKitCompletionItemKindAndContextFilter(
        val kinds: Set<SourceKitSymbolKind>, val context: SourceKitCompletionContext?, val include: Boolean
) : SwiftSourceKitCompletionItemFilter {
    override fun shouldPass(filterContext: SwiftSourceKitCompletionItemFilter.Context): Boolean {
        val contextMatch = context == null || context == filterContext.itemContext

        val isIncluded = kinds.contains(filterContext.itemKind) && contextMatch
        // Comparing with include flips the result: when include is false, matching items return
        // false and all others return true.
        return isIncluded == include
    }

    companion object {
        fun exclude(kinds: Set<SourceKitSymbolKind>) = SwiftSourceKitCompletionItemKindAndContextFilter(kinds, null, false)
        fun only(kind: SourceKitSymbolKind) = SwiftSourceKitCompletionItemKindAndContextFilter(setOf(kind), null, true)
    }
}
