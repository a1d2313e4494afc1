/*
 * A block with no AST node of its own that stands for one call in a method chain. Its children are
 * built by the shared builder from `callExpressionNode`, and a new child reuses this block's own
 * indent and alignment.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

@SuppressWarnings("UnstableApiUsage")
class SwiftMethodChainCallCodeBlock(val builder: SwiftMethodChainCodeBlockBuilder,
                                    val callExpressionNode: ASTNode,
                                    val isLast: Boolean,
                                    parent: SwiftCodeBlock,
                                    indent: Indent?,
                                    wrap: Wrap?,
                                    alignment: Alignment?)
    : SwiftAbstractNodelessCodeBlock(builder.codeBlockBuilder, parent, indent, wrap, alignment) {

    override fun buildChildren(): List<SwiftCodeBlock> = builder.buildMethodChainCallChildren(this)

    override fun getChildAttributes(newChildIndex: Int): ChildAttributes = ChildAttributes(indent, alignment)
}
