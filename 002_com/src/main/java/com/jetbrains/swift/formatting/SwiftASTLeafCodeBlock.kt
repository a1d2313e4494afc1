/*
 * Marks an AST-backed Swift formatting block as a leaf, so the formatter treats its node as one
 * unit.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

class SwiftASTLeafCodeBlock(
  codeBlockBuilder: SwiftCodeBlockBuilder,
  parent: SwiftCodeBlock?,
  node: ASTNode,
  indent: Indent?,
  wrap: Wrap?,
  alignment: Alignment?
) : SwiftASTCodeBlock(codeBlockBuilder, parent, node, indent, wrap, alignment) {
  /**
   * This is fixed to true whether or not the node has children.
   */
  override val isLeaf: Boolean get() = true
}
