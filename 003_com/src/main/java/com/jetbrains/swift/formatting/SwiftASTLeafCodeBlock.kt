/*
 * Formatting block for an AST node that reports itself as a leaf, so the formatter does not
 * descend into it; all other behaviour comes from SwiftASTCodeBlock.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

class SwiftASTLeafCodeBlock(codeBlockBuilder: SwiftCodeBlockBuilder,
                            parent: SwiftCodeBlock?,
                            node: ASTNode,
                            indent: Indent?,
                            wrap: Wrap?,
                            alignment: Alignment?) : SwiftASTCodeBlock(codeBlockBuilder, parent, node, indent, wrap, alignment) {
  override fun isLeaf(): Boolean = true
}
