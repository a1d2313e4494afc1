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
     * newChildIndex must be an existing sub-block index. An index equal to subBlocks.size throws
     * IndexOutOfBoundsException.
     */
    override fun getChildAttributes(newChildIndex: Int): ChildAttributes {
        // take indent and alignment from the block at the new child's index
        val classCall = subBlocks[newChildIndex]
        return ChildAttributes(classCall.indent, classCall.alignment)
    }
}
