// Stand-in for the maker's Markdown library (org.intellij.markdown): a node of a Markdown tree, with its range in the
// parsed text.
package org.intellij.markdown.ast

import org.intellij.markdown.IElementType

interface ASTNode {
  val type: IElementType
  val startOffset: Int
  val endOffset: Int
  val parent: ASTNode?
  val children: List<ASTNode>
}

/** The node's text in the text it was parsed from. */
fun ASTNode.getTextInNode(allFileText: CharSequence): CharSequence = allFileText.subSequence(startOffset, endOffset)
