/*
 * Picks the indent and alignment for a new child inserted into a Swift code block. Both methods
 * look at the sibling block just before the insertion point. calculateNewChildIndent first steps
 * back over preprocessor directive blocks, then matches that sibling's element type and the
 * parent's type against an ordered rule list. calculateNewChildAlignment reuses the previous
 * sibling's alignment or, after a comma, the alignment of the block before the comma.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.Indent
import com.intellij.psi.codeStyle.CommonCodeStyleSettings
import com.intellij.psi.tree.TokenSet
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.settings.SwiftCodeStyleSettings

class SwiftNewChildIndentProcessor(val settings: CommonCodeStyleSettings,
                                   val swiftSettings: SwiftCodeStyleSettings) {

    fun calculateNewChildIndent(parent: SwiftCodeBlock, subBlocks: List<Block>, newChildIndex: Int): Indent? {
        val parentNode = parent.node
        // Gives null when the preceding block, after directives are skipped, is not a
        // SwiftCodeBlock.
        val prev = subBlocks.skipDirectives(newChildIndex - 1) ?: return null
        // A previous block with no indent of its own counts as continuation-without-first-indent.
        val prevIndent = prev.indent ?: Indent.getContinuationWithoutFirstIndent()
        val prevNode = prev.node ?: return prevIndent

        val prevElementType = prevNode.elementType
        val prevPrevNode = prevNode.getPreviousNonWhitespaceOrCommentSibling()
        // Branches are tried in order and the first match wins. So the switch-brace rule overrides
        // the generic L_CURLY rule, and the switch-label colon rule wins over COLON in
        // CONTINUATION_INDENT.
        return when {
            // With INDENT_CASE_FROM_SWITCH off, the line after a switch's opening brace gets no
            // indent.
            prevElementType == SwiftParserTypes.L_CURLY && parentNode?.elementType == SwiftParserTypes.SWITCH_STATEMENT ->
                if (settings.INDENT_CASE_FROM_SWITCH) Indent.getNormalIndent() else Indent.getNoneIndent()

            // Compares by reference. An opening bracket, case label or similar token whose own
            // indent is none still pushes the next line one normal level in.
            prevIndent === Indent.getNoneIndent() && prevElementType in NORMAL_INDENT_IF_NONE_INDENT ->
                Indent.getNormalIndent()

            prevElementType == SwiftParserTypes.COLON && parentNode?.elementType in SwiftTokenTypes.SWITCH_LABELS ->
                Indent.getNormalIndent()

            //for optional chaining
            prevElementType === SwiftParserTypes.QUESTION_OPERATOR -> {
                Indent.getContinuationIndent()
            }

            // Reads as (condition clause right after if) or else, since && binds tighter than ||.
            prevElementType === SwiftParserTypes.CONDITION_CLAUSE &&
                    prevPrevNode?.elementType === SwiftParserTypes.IF ||
            prevElementType === SwiftParserTypes.ELSE -> {
                Indent.getNoneIndent()
            }
            // Array and dictionary literals get a normal indent in multiline literal style and a
            // continuation indent otherwise.
            parentNode != null && parentNode.elementType === SwiftParserTypes.ARRAY_DICTIONARY_EXPRESSION -> {
                if (parentNode.isMultilineLiteralStyle()) Indent.getNormalIndent()
                else Indent.getContinuationIndent()
            }
            // An assignment is matched by its text "=".
            prevElementType in CONTINUATION_INDENT || prevNode.text == "=" -> Indent.getContinuationIndent()
            else -> prevIndent
        }
    }

    /**
     * Walks backward from startIndex over blocks whose type is in DIRECTIVES_TO_SKIP and returns
     * the first other block. Index 0 is returned even if it is a directive, and null if a visited
     * block is not a SwiftCodeBlock. For example, [L_CURLY, #if] from index 1 yields the L_CURLY
     * block.
     */
    private fun List<Block>.skipDirectives(startIndex: Int): SwiftCodeBlock? {
        var result = this[startIndex] as? SwiftCodeBlock ?: return null
        var index = startIndex
        while (index > 0 && result.node?.elementType in DIRECTIVES_TO_SKIP) {
            index--
            result = this[index] as? SwiftCodeBlock ?: return null
        }
        return result
    }


    /**
     * After a comma, the new child takes the alignment of the block before the comma. For a
     * variable declaration with ALIGN_GROUP_FIELD_DECLARATIONS set and a variableAlignment
     * present, it takes that value's name() instead. Otherwise it keeps the previous block's
     * alignment.
     */
    fun calculateNewChildAlignment(parent: SwiftCodeBlock, subBlocks: List<Block>, newChildIndex: Int): Alignment? {
        val prev = subBlocks[newChildIndex - 1] as? SwiftCodeBlock ?: return null
        val prevAlignment = prev.alignment
        val prevNode = prev.node

        // At this position we should set alignment for group field (considering setting)
        if (newChildIndex >= 2 && prevNode?.elementType === SwiftParserTypes.COMMA) {

            val prevPrev = parent.subBlocks[newChildIndex - 2] as? SwiftCodeBlock ?: return prevAlignment
            if (settings.ALIGN_GROUP_FIELD_DECLARATIONS && prevPrev.node
                    ?.isParents(false, SwiftParserTypes.VARIABLE_DECLARATION) == true
            ) {
                prevPrev.variableAlignment?.let { return it.name() }
            }
            return prevPrev.alignment
        }

        return prevAlignment
    }

    companion object {
        /**
         * Directive-related element types that are stepped over when finding the block that
         * decides a new child's indent.
         */
        val DIRECTIVES_TO_SKIP: TokenSet =
                TokenSet.orSet(SwiftTokenTypes.DIRECTIVES, SwiftTokenTypes.DIRECTIVE_STATEMENTS,
                               SwiftTokenTypes.DIRECTIVE_CHILDREN, SwiftTokenTypes.DIRECTIVE_CONDITIONS)
    }
}
