/*
 * Formats one branch of a conditional compilation directive as a block without its own AST node.
 * Its children are the directiveNode children that come before the first else-if or else
 * directive. Any new child gets this block's own indent and alignment. A directive condition gets
 * exactly one space before it, and all other spacing is left to the parent class.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes
import com.jetbrains.swift.formatting.getChildrenToBuildFormattingBlocksFor

class SwiftDirectiveCodeBlock(
    codeBlockBuilder: SwiftCodeBlockBuilder,
    val directiveNode: ASTNode,
    parent: SwiftCodeBlock,
    indent: Indent?,
    wrap: Wrap?,
    alignment: Alignment?,
) : SwiftAbstractNodelessCodeBlock(
    codeBlockBuilder = codeBlockBuilder,
    parent = parent,
    indent = indent,
    wrap = wrap,
    alignment = alignment
) {

    override fun buildChildren(): List<SwiftCodeBlock> =
        codeBlockBuilder.buildChildren(
            parent = this,
            nodes = directiveNode.getChildrenToBuildFormattingBlocksFor()
                .takeWhile {
                    it.elementType != SwiftParserTypes.ELSE_IF_DIRECTIVE &&
                            it.elementType != SwiftParserTypes.ELSE_DIRECTIVE
                }
        )

    override fun getChildAttributes(newChildIndex: Int): ChildAttributes {
        return ChildAttributes(indent, alignment)
    }

    /**
     * createSpacing(1, 1, 0, false, 0) means exactly one space before a condition: no line feeds
     * are inserted and no line breaks or blank lines are kept.
     */
    override fun getSpacing(child1: Block?, child2: Block): Spacing? =
        when {
            (child2 as? SwiftCodeBlock)?.node?.elementType in SwiftTokenTypes.DIRECTIVE_CONDITIONS ->
                Spacing.createSpacing(1, 1, 0, false, 0)
            else -> super.getSpacing(child1, child2)
        }

    /**
     * Reporting incomplete makes the formatter use this block's getChildAttributes for a line
     * typed after its last child.
     */
    override fun isIncomplete(): Boolean = true
}
