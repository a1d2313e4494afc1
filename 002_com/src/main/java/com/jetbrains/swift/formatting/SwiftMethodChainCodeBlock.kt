package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

/**
 * A block with no node of its own that spans the whole method chain. Its child blocks come from
 * the builder.
 */
@SuppressWarnings("UnstableApiUsage")
class SwiftMethodChainCodeBlock(val builder: SwiftMethodChainCodeBlockBuilder,
                                val callExpressionNode: ASTNode,
                                parent: SwiftCodeBlock,
                                indent: Indent?,
                                wrap: Wrap?,
                                alignment: Alignment?)
    : SwiftAbstractNodelessCodeBlock(builder.codeBlockBuilder, parent, indent, wrap, alignment) {

    override fun buildChildren(): List<SwiftCodeBlock> = builder.buildMethodChainChildren(this)

    /**
     * newChildIndex may be an existing sub-block index or subBlocks.size; the latter uses the
     * last sub-block.
     */
    override fun getChildAttributes(newChildIndex: Int): ChildAttributes {
        // take indent and alignment from the block at the new child's index, or the last block
        val classCall = subBlocks[minOf(newChildIndex, subBlocks.size - 1)]
        return ChildAttributes(classCall.indent, classCall.alignment)
    }
}
