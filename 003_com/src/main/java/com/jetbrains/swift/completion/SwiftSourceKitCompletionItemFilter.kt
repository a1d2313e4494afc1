/*
 * A filter decides, for one SourceKit completion item at a time, whether it passes. Each check
 * receives a Context that bundles the item, the completion parameters, the bracket state and the
 * only-contributor flag.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.CompletionParameters
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind

interface SwiftSourceKitCompletionItemFilter {

    class Context(
            val item: Completion.CompletionItem,
            val parameters: CompletionParameters,
            val bracketsState: SwiftSourceKitCompletionContributor.BracketsState?,
            val isOnlyContributor: Boolean
    ) {
        /**
         * The kind and context are derived once, when the Context is built, so every filter that
         * checks the same Context reuses them.
         */
        val itemKind: SourceKitSymbolKind = SourceKitSymbolKind.valueFor(item)
        val itemContext: SourceKitCompletionContext = SourceKitCompletionContext.valueFor(item)
    }

    fun shouldPass(filterContext: Context): Boolean

    companion object {
        /**
         * Turns a lambda into a filter; each shouldPass call forwards directly to the block.
         */
        fun create(shouldPassBlock: (Context) -> Boolean) = object : SwiftSourceKitCompletionItemFilter {
            override fun shouldPass(filterContext: Context) = shouldPassBlock(filterContext)
        }

        /**
         * Rejects every item.
         */
        val NOTHING = create { false }
    }
}
