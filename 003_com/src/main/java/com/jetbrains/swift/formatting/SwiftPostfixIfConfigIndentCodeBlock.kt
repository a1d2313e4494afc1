/*
 * A node-less formatting block for a call chain inside a multiline #if...#endif body, whose
 * continuation lines sit one normal level in, as in the sketch above.
 * SwiftMethodChainCodeBlockBuilder builds its children. Completeness depends on whether the chain
 * node ends with #endif.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes

/**
 * Indented call expression in multiline #if...#else...#endif statement
 *
 * #if
 * statement.element
 *     .anotherElement1()
 *     .anotherElement2
 * #endif
 */
class SwiftPostfixIfConfigIndentCodeBlock(val builder: SwiftMethodChainCodeBlockBuilder,
                                          val chainNode: ASTNode,
                                          val isLast: Boolean,
                                          parent: SwiftCodeBlock,
                                          indent: Indent?,
                                          wrap: Wrap?,
                                          alignment: Alignment?) :
        SwiftAbstractNodelessCodeBlock(builder.codeBlockBuilder, parent, indent, wrap, alignment) {

    override fun buildChildren(): List<SwiftCodeBlock> = builder.buildMethodChainNodeChildren(this)

    /**
     * New children get a normal indent here, where the other postfix #if blocks use a continuation
     * indent.
     */
    override fun getChildAttributes(newChildIndex: Int) = ChildAttributes(Indent.getNormalIndent(), null)

    /**
     * Incomplete unless the chain node's last leaf is COND_END_IF. A null last leaf also counts as
     * incomplete.
     */
    override fun isIncomplete(): Boolean = chainNode.lastLeaf?.elementType != SwiftParserTypes.COND_END_IF
}
