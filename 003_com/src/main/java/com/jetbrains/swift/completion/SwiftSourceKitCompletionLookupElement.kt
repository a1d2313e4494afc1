/*
 * Wraps one SourceKit completion item as a lookup element. It derives the kind and context once,
 * supplies the lookup string and the rendered text, and exposes throws, async and parameter count
 * as ML ranking features. Modifier detection reads only the item's description text. The
 * companion's static predicates also work on a bare item, without an element.
 */
package com.jetbrains.swift.completion

import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.AutoCompletionPolicy
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.openapi.application.ApplicationManager
import com.jetbrains.swift.sourcekitd.Completion
import com.jetbrains.swift.sourcekitd.SourceKitSymbolKind
import com.jetbrains.swift.symbols.SwiftThrowKind
import org.jetbrains.annotations.NonNls

class SwiftSourceKitCompletionLookupElement(
        val parameters: SwiftSourceKitCompletionRequestParameters,
        val item: Completion.CompletionItem,
        private val customAutoCompletionPolicy: AutoCompletionPolicy?
) : SwiftLookupElement<Completion.CompletionItem>(item) {

    override fun getInsertHandler(): SwiftSourceKitCompletionInsertHandler = SwiftSourceKitCompletionInsertHandler

    override fun getLookupString(): String {
        return lookup
    }

    /**
     * Computed once at construction from the description; unlike the rendered text, it does not go
     * through the internal-argument-name removal.
     */
    private val lookup: String = item.description.withoutOptionalChaining()

    val kind: SourceKitSymbolKind = SourceKitSymbolKind.valueFor(item)
    val context: SourceKitCompletionContext = SourceKitCompletionContext.valueFor(item)

    /**
     * Null for kinds that are neither function nor subscript, and for items without substructure.
     * Otherwise it is the number of substructure entries. The features map turns null into 0.
     */
    private val parametersCount: Int?
        get() = when {
            (kind.isFunction || kind.isSubscript) && item.hasSubstructure() -> item.substructure.substructureList.size
            else -> null
        }

    val isArgumentList: Boolean
        get() = isArgumentList(item, kind)

    val isArgumentLabel: Boolean
        get() = isArgumentLabel(item, kind, context)

    override fun renderElementForCache(presentation: LookupElementPresentation) {
        val itemText = withoutInternalArgumentNames(item.description).withoutOptionalChaining()
        presentation.itemText = itemText
        presentation.icon = SwiftSourceKitCompletionIcons.iconForItem(this)
        presentation.typeText = replacedVoid(item.typeName)
        presentation.tailText = TAIL
    }

    /**
     * A policy given at construction overrides the inherited one; null falls back to the
     * superclass.
     */
    override fun getAutoCompletionPolicy(): AutoCompletionPolicy {
        if (customAutoCompletionPolicy != null) {
            return customAutoCompletionPolicy
        }

        return super.getAutoCompletionPolicy()
    }

    /**
     * Uses the map plus operator, so on a duplicate key the superclass's value on the right wins.
     * void_image is true for functions with no type name or a Void type name.
     */
    override fun getCompletionFeatures(): Map<String, MLFeatureValue> {
        return mapOf(
                "throws" to MLFeatureValue.categorical(throwingKind),
                "async" to MLFeatureValue.binary(isAsyncFunction),
                "parameter_count" to MLFeatureValue.numerical(parametersCount ?: 0),
                "void_image" to MLFeatureValue.binary(kind.isFunction && (!item.hasTypeName() || item.typeName == "Void")),
                "sourcekit_kind" to MLFeatureValue.categorical(kind),
                "sourcekit_context" to MLFeatureValue.categorical(context)
        ) + super.getCompletionFeatures()
    }

    // Drops argument names that are only internal (no external label) from the presented description
    private fun withoutInternalArgumentNames(description: String): String {
        if (!kind.isFunction && !kind.isSubscript) return description
        if (!item.hasSubstructure()) return description

        val substructureList = item.substructure.substructureList
        if (substructureList.isEmpty()) return description

        // If any argument lacks an offset or a length, the description is returned unchanged
        // rather than partially edited.
        val allArgumentsItemsHaveOffsetAndLength = substructureList.all {
            it.hasNameOffset() && it.hasNameLength()
        }
        if (!allArgumentsItemsHaveOffsetAndLength) return description

        val argumentNames = SwiftSourceKitItemArgumentsExtractor(item).allExternalNames
        // The name list must pair one-to-one with the substructure entries so the zip lines up. An
        // empty external name marks an argument to strip.
        if (argumentNames.size != substructureList.size) return description

        val result = StringBuilder(description)

        // Processed from the end so that earlier offsets stay valid after removals
        substructureList.zip(argumentNames).asReversed().forEach { (substructure, name) ->
            if (name.isEmpty()) {
                removeExtraArgumentName(result, substructure.nameOffset.toInt(), substructure.nameLength.toInt())
            }
        }

        return result.toString()
    }

    // Removes the name together with the whitespace following it
    private fun removeExtraArgumentName(result: StringBuilder, offset: Int, length: Int) {
        var to = offset + length
        // Example: with offset 2 and length 1 in "f(a  b)", to starts at 3, advances past both
        // spaces to 5, and removing 2 until 5 leaves "f(b)".
        while (result[to].isWhitespace()) to += 1
        result.replace(offset, to, "")
    }

    private val throwingKind: SwiftThrowKind
        get() {
            // Non-functions are always NONE. The leading space in the match keeps "rethrows" from
            // also matching "throws".
            if (!kind.isFunction) return SwiftThrowKind.NONE

            return when {
                hasModifier("throws") -> SwiftThrowKind.THROWS
                hasModifier("rethrows") -> SwiftThrowKind.RETHROWS
                else -> SwiftThrowKind.NONE
            }
        }

    private val isAsyncFunction: Boolean
        get() = kind.isFunction && hasModifier("async")

    /**
     * Matches the modifier only as a whole word after a space, either at the end of the
     * description or followed by another space. An item without a description matches nothing.
     */
    private fun hasModifier(modifier: String): Boolean {
        return item.hasDescription() && item.description.let {
            it.endsWith(" $modifier") || it.contains(" $modifier ")
        }
    }

    companion object {
        @NonNls
        private val TAIL = ApplicationManager.getApplication().run {
            if (isInternal && !isUnitTestMode) " - SK" else ""
        }

        /**
         * True only for pattern items in the EXPR_SPECIFIC context whose name ends with a colon,
         * such as "label:".
         */
        fun isArgumentLabel(
                item: Completion.CompletionItem,
                kind: SourceKitSymbolKind,
                context: SourceKitCompletionContext
        ) = kind.isPattern
                && context == SourceKitCompletionContext.EXPR_SPECIFIC
                && (item.name.endsWith(':'))

        /**
         * Subscripts always qualify. Functions qualify only when they have substructure whose own
         * name length is absent.
         */
        fun isArgumentList(
                item: Completion.CompletionItem,
                kind: SourceKitSymbolKind
        ) = kind.isSubscript || (kind.isFunction && item.hasSubstructure() && !item.substructure.hasNameLength())
    }
}
