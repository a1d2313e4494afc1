// Stand-in for the C-family engine: the node structure of PSI's AST for the symbol builders (types, parents,
// children, texts and offsets read from the nodes themselves).
package com.jetbrains.cidr.lang.symbols

import com.intellij.lang.ASTNode
import com.intellij.lang.NodeStructure
import com.intellij.openapi.util.Ref
import com.intellij.psi.tree.IElementType

object AstNamedNodeStructure : NodeStructure<ASTNode> {
  override fun getTokenType(node: ASTNode): IElementType = node.elementType

  override fun getRoot(): ASTNode? = null

  override fun getParent(node: ASTNode): ASTNode? = node.treeParent

  override fun prepareForGetChildren(node: ASTNode): ASTNode = node

  override fun getChildren(parent: ASTNode, into: Ref<Array<ASTNode>>): Int {
    val children = ArrayList<ASTNode>()
    var child = parent.firstChildNode
    while (child != null) {
      children.add(child)
      child = child.treeNext
    }
    into.set(children.toTypedArray())
    return children.size
  }

  override fun disposeChildren(nodes: Array<ASTNode>, count: Int) {}

  override fun toString(node: ASTNode): CharSequence = node.chars

  override fun getStartOffset(node: ASTNode): Int = node.startOffset

  override fun getEndOffset(node: ASTNode): Int = node.startOffset + node.textLength
}
