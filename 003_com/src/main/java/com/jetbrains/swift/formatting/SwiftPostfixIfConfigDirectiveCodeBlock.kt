/*
 * A formatting block with no AST node of its own that covers a method call chain split by an #if
 * directive, as in the sketch above. Its children come from the shared
 * SwiftMethodChainCodeBlockBuilder. Anything typed inside it gets a continuation indent with no
 * alignment.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.psi.formatter.FormatterUtil

/**
 * IfConfig at the beginning of method call chain:
 *
 * statement?
 *     .element?
 *  #if
 *     .anotherElement1?
 *     .anotherElement2
 *  #else
 *     .anotherElement3
 *  #endif
 */
class SwiftPostfixIfConfigDirectiveCodeBlock(val builder: SwiftMethodChainCodeBlockBuilder,
                                             val ifConfigNode: ASTNode,
                                             parent: SwiftCodeBlock,
                                             indent: Indent?,
                                             wrap: Wrap?,
                                             alignment: Alignment?) :
        SwiftAbstractNodelessCodeBlock(builder.codeBlockBuilder, parent, indent, wrap, alignment) {

    /**
     * The builder derives the chain's child blocks from this block.
     */
    override fun buildChildren(): List<SwiftCodeBlock> = builder.buildMethodChainNodeChildren(this)

    override fun getChildAttributes(newChildIndex: Int) = ChildAttributes(Indent.getContinuationIndent(), null)

    /**
     * Follows FormatterUtil's verdict on the directive node's last child, so the block stays
     * incomplete while the end of the #if construct is unfinished.
     */
    override fun isIncomplete(): Boolean = FormatterUtil.isIncomplete(ifConfigNode.lastChildNode)
}
