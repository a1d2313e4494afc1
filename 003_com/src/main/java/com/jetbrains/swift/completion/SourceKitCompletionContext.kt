/*
 * Maps the context string of a SourceKit completion item to a fixed set of values that describe
 * where the suggested symbol comes from. UNKNOWN never comes from the table itself; valueFor
 * returns it both when the item has no context and when the string is not in the table.
 */
package com.jetbrains.swift.completion

import com.jetbrains.swift.sourcekitd.Completion

enum class SourceKitCompletionContext {
    NONE,
    EXPR_SPECIFIC,
    LOCAL,
    THIS_CLASS,
    SUPER_CLASS,
    OTHER_CLASS,
    THIS_MODULE,
    OTHER_MODULE,
    UNKNOWN;

    companion object {
        /**
         * Keys must match SourceKit's strings exactly; NONE comes only from the explicit none
         * context, which is distinct from a missing context.
         */
        private val stringToValue: Map<String, SourceKitCompletionContext> = mapOf(
            "source.codecompletion.context.none" to NONE,
            "source.codecompletion.context.exprspecific" to EXPR_SPECIFIC,
            "source.codecompletion.context.local" to LOCAL,
            "source.codecompletion.context.thisclass" to THIS_CLASS,
            "source.codecompletion.context.superclass" to SUPER_CLASS,
            "source.codecompletion.context.otherclass" to OTHER_CLASS,
            "source.codecompletion.context.thismodule" to THIS_MODULE,
            "source.codecompletion.context.othermodule" to OTHER_MODULE,
        )

        fun valueFor(item: Completion.CompletionItem): SourceKitCompletionContext =
            if (item.hasContext()) {
                // An unrecognized context string maps to UNKNOWN and does not fail.
                stringToValue.getOrDefault(item.context, UNKNOWN)
            } else {
                UNKNOWN
            }
    }
}
