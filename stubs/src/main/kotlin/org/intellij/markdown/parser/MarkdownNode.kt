// Stand-in for the maker's Markdown library (org.intellij.markdown): a node of the tree MarkdownParser builds, kept
// beside the node of the served CommonMark parser it comes from (null for the tokens made from the text itself).
package org.intellij.markdown.parser

import org.intellij.markdown.IElementType
import org.intellij.markdown.ast.ASTNode
import org.intellij.markdown.flavours.MarkdownFlavourDescriptor

class MarkdownNode(
  override val type: IElementType,
  override val startOffset: Int,
  override val endOffset: Int,
  val commonMarkNode: org.commonmark.node.Node?,
  val flavour: MarkdownFlavourDescriptor,
) : ASTNode {
  override var parent: ASTNode? = null
    internal set
  override val children: MutableList<ASTNode> = ArrayList()

  internal fun add(child: MarkdownNode) {
    child.parent = this
    children.add(child)
  }

  override fun toString(): String = "$type [$startOffset,$endOffset)"
}
