/*
 * Builds the text that Swift code completion inserts for call arguments and for value-binding
 * pattern lists. Each public entry point wraps its source, a function type or a SourceKit
 * completion item, in the matching argument extractor and hands it to a private builder that asks
 * only for the argument count, external names and placeholder text. When an argument list is
 * already written, its real arguments are kept and only the missing ones become placeholders. The
 * result pairs the text with the range the editor should select.
 */
package com.jetbrains.swift.completion

import com.intellij.openapi.project.Project
import com.intellij.psi.util.elementType
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.psi.SwiftArgumentList
import com.jetbrains.swift.psi.SwiftExpression
import com.jetbrains.swift.psi.SwiftInoutExpression
import com.jetbrains.swift.psi.SwiftNameUtil
import com.jetbrains.swift.psi.SwiftReferenceExpression
import com.jetbrains.swift.psi.impl.types.isInout
import com.jetbrains.swift.psi.impl.types.isIsolated
import com.jetbrains.swift.psi.impl.types.unwrapInoutIsolated
import com.jetbrains.swift.psi.types.SwiftFunctionDomainType
import com.jetbrains.swift.psi.types.SwiftFunctionType
import com.jetbrains.swift.psi.types.sequence.SwiftSequencedType
import com.jetbrains.swift.sourcekitd.Completion

object SwiftArgumentPlaceholderBuilder {
    fun getArgumentListText(
        type: SwiftFunctionType,
        project: Project,
        argumentList: SwiftArgumentList? = null
    ) =
        getArgumentListText(SwiftFunctionTypeArgumentsExtractor(type, project), argumentList)

    fun getArgumentListText(
        sourceKitItem: Completion.CompletionItem,
        argumentList: SwiftArgumentList? = null
    ) =
        getArgumentListText(
            SwiftSourceKitItemArgumentsExtractor(sourceKitItem),
            argumentList
        )

    /**
     * Walks every argument index in order and emits "label: value" pairs joined by ", ". The label
     * is left out when the extractor has no external name.
     */
    private fun getArgumentListText(
        argumentsExtractor: SwiftFunctionArgumentsExtractor,
        argumentList: SwiftArgumentList? = null
    ): TextWithSelectionOffset {
        val arguments = argumentList?.argumentList

        // Both offsets stay -1 when no placeholder is emitted, for example with zero arguments or
        // when every argument was taken from the written list.
        var placeholderStartOffset = -1
        var placeholderEndOffset = -1
        val text = buildString {
            var first = true
            var placeholderInserted = false
            repeat(argumentsExtractor.getNumberOfArguments()) { index ->
                if (!first) {
                    append(", ")
                }
                argumentsExtractor.getExternalName(index)?.let {
                    append(it)
                    append(": ")
                }
                // A written argument at the same index is reused unless it is absent, is itself a
                // placeholder, or is an empty expression.
                val arg = arguments?.getOrNull(index)?.expression
                if (arg != null && !arg.isPlaceholder() && arg.elementType != SwiftParserTypes.EMPTY_EXPRESSION) {
                    append(arg.text)
                }
                else {
                    val argText = argumentsExtractor.getArgumentPlaceholderText(index)
                    // Only the first placeholder is selected; a leading '&' stays outside the selection
                    if (!placeholderInserted) {
                        // The offsets are read from the builder length before appending, so they
                        // are positions in the final text. For example, with "a: 1, b: " (length
                        // 9) followed by "&<#T##Int##Int#>" (length 16), the start is 10 and the
                        // end is 25.
                        placeholderStartOffset = length
                        if (argText[0] == '&') {
                            placeholderStartOffset++
                        }
                        placeholderInserted = true
                        placeholderEndOffset = length + argText.length
                    }
                    append(argText)
                }
                first = false
            }
        }
        return TextWithSelectionOffset(placeholderStartOffset, placeholderEndOffset, text)
    }

    /**
     * Carries the offsets of the selection range within text. The value -1 means nothing should be
     * selected.
     */
    class TextWithSelectionOffset(
        val startOffset: Int,
        val endOffset: Int,
        val text: String
    )

    fun getValueBindingPatternListText(
        type: SwiftFunctionType,
        project: Project,
        inValueBindingPattern: Boolean,
        valueBindingItemList: List<String>?
    ) =
        getValueBindingPatternListText(
            SwiftFunctionTypeArgumentsExtractor(type, project),
            inValueBindingPattern,
            valueBindingItemList
        )

    /**
     * Returns empty text with no selection when there are no arguments; otherwise it returns
     * offsets 0, 0. Each item uses the supplied binding text when one exists at that index.
     * Outside a binding pattern it is prefixed with "let " unless it already starts with that.
     * Otherwise the item falls back to the external name, or "identifier" when there is none.
     */
    private fun getValueBindingPatternListText(
        argumentsExtractor: SwiftFunctionArgumentsExtractor,
        inValueBindingPattern: Boolean,
        valueBindingItemList: List<String>?
    ): TextWithSelectionOffset {
        if (argumentsExtractor.getNumberOfArguments() == 0) return TextWithSelectionOffset(-1, -1, "")
        val text = buildString {
            repeat(argumentsExtractor.getNumberOfArguments()) { index ->
                if (index > 0) {
                    append(", ")
                }
                valueBindingItemList?.getOrNull(index)?.let {
                    if (!inValueBindingPattern && !it.startsWith("let ")) append("let ")
                    append(it)
                } ?: run {
                    val argName = argumentsExtractor.getExternalName(index)
                    if (!inValueBindingPattern) append("let ")
                    append(argName ?: "identifier")
                }
            }
        }
        return TextWithSelectionOffset(0, 0, text)
    }

    /**
     * Inout parameters get a leading "&" outside the placeholder, and both inout and isolated
     * wrappers are stripped before the type text is taken. The internal name is written only for
     * an unnamed function parameter item. The presentable and canonical type texts are joined by
     * "##".
     */
    fun getArgumentPlaceholderText(parameter: SwiftSequencedType.Item, project: Project): String =
        buildString {
            var parameterType = parameter.swiftType
            if (parameterType.isInout() || parameterType.isIsolated()) {
                if (parameterType.isInout()) append("&")
                parameterType = parameterType.unwrapInoutIsolated()
            }
            fun <T> appendBoth(valuePresentable: T, valueCanonical: T) {
                append(valuePresentable)
                append("##")
                append(valueCanonical)
            }
            append("<#")
            append("T##")
            if ((parameter as? SwiftFunctionDomainType.ParameterItem)?.takeIf { !it.isNamed }?.internalName != null) {
                append(parameter.internalName)
                append(": ")
            }
            appendBoth(
                parameterType.presentableText,
                parameterType.getCanonicalText(project)
            )
            append("#>")
        }

    /**
     * Looks through an inout wrapper, so "&" followed by a template reference also counts as a
     * placeholder.
     */
    private fun SwiftExpression.isPlaceholder(): Boolean =
        ((this as? SwiftInoutExpression)?.expression ?: this).let {
            it is SwiftReferenceExpression && SwiftNameUtil.isTemplate(it.text)
        }
}
