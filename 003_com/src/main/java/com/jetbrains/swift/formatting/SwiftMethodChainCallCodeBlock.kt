/*
 * A formatting block for one call in a Swift method chain, with no AST node of its own; the shared
 * chain builder builds its children.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

class SwiftMethodChainCallCodeBlock(
    val builder: SwiftMethodChainCodeBlockBuilder,
    val callExpressionNode: ASTNode,
    val isLast: Boolean,
    parent: SwiftCodeBlock,
    indent: Indent?,
    wrap: Wrap?,
    alignment: Alignment?
) : SwiftAbstractNodelessCodeBlock(builder.codeBlockBuilder, parent, indent, wrap, alignment) {

    /**
     * Hands this block to the chain builder, which produces the child blocks.
     */
    override fun buildChildren(): List<SwiftCodeBlock> = builder.buildMethodChainCallChildren(this)
    /**
     * A child inserted at any index gets this call's own indent and alignment.
     */
    override fun getChildAttributes(newChildIndex: Int): ChildAttributes = ChildAttributes(indent, alignment)
}
