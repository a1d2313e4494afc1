/*
 * Formatting block for a whole method call chain, anchored on the chain's last node. Its children
 * come from SwiftMethodChainCodeBlockBuilder, which gives each link after the first the same child
 * indent and alignment stored here. New children typed into the block get those values too.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.jetbrains.swift.SwiftParserTypes
import com.jetbrains.swift.lexer.SwiftTokenTypes

class SwiftMethodChainCodeBlock(
  val builder: SwiftMethodChainCodeBlockBuilder,
  val chain: List<ASTNode>,
  parent: SwiftCodeBlock,
  indent: Indent?,
  wrap: Wrap?,
  alignment: Alignment?,
  internal val childIndent: Indent?,
  internal val childAlignment: Alignment?
) : SwiftASTCodeBlock(builder.codeBlockBuilder, parent, chain.last(), indent, wrap, alignment) {
  override fun buildChildren() = builder.buildMethodChainChildren(this).toList()
  override fun getChildAttributes(newChildIndex: Int) = ChildAttributes(childIndent, childAlignment)

  override fun getChildIndent() = childIndent

  /**
   * A chain whose last link is a postfix if-config expression with a last leaf other than
   * COND_END_IF counts as incomplete, unless directive children are indented.
   */
  override fun isIncomplete() = isIncompletePostfixIfConfig(chain.last()) || super.isIncomplete()

  private fun isIncompletePostfixIfConfig(node: ASTNode): Boolean {
    return node.elementType in SwiftTokenTypes.POSTFIX_IF_CONFIG_EXPRESSION &&
           node.lastLeaf?.elementType != SwiftParserTypes.COND_END_IF &&
           !builder.swiftSettings.INDENT_DIRECTIVE_CHILDREN
  }
}
