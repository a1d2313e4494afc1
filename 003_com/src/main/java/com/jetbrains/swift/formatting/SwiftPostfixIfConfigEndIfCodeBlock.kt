/*
 * A node-less formatting block for the part of a call chain that begins at #endif, as sketched
 * above. The shared SwiftMethodChainCodeBlockBuilder builds its children. New children get a
 * continuation indent and no alignment.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

/**
 * #endif at the beginning of method call chain:
 *     #if...#else...
 * .element?
 * #endif factor?
 * .anotherElement
 */
class SwiftPostfixIfConfigEndIfCodeBlock(val builder: SwiftMethodChainCodeBlockBuilder,
                                         val endIfNode: ASTNode,
                                         parent: SwiftCodeBlock,
                                         indent: Indent?,
                                         wrap: Wrap?,
                                         alignment: Alignment?) :
        SwiftAbstractNodelessCodeBlock(builder.codeBlockBuilder, parent, indent, wrap, alignment) {

    override fun buildChildren(): List<SwiftCodeBlock> = builder.buildMethodChainNodeChildren(this)

    override fun getChildAttributes(newChildIndex: Int) = ChildAttributes(Indent.getContinuationIndent(), null)

    /**
     * Never incomplete. Unlike the #if block, it does not inspect its node.
     */
    override fun isIncomplete(): Boolean = false
}
