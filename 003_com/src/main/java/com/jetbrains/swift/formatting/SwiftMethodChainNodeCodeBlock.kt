/*
 * Formatting block with no node of its own for one link of a method chain; the builder supplies
 * its children. New children get a continuation indent, and the block never reports itself
 * incomplete.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.ChildAttributes
import com.intellij.formatting.Indent
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode

class SwiftMethodChainNodeCodeBlock(
  val builder: SwiftMethodChainCodeBlockBuilder,
  val chainNode: ASTNode,
  val isLast: Boolean,
  parent: SwiftCodeBlock,
  indent: Indent?,
  wrap: Wrap?,
  alignment: Alignment?
) : SwiftAbstractNodelessCodeBlock(builder.codeBlockBuilder, parent, indent, wrap, alignment) {
  override fun buildChildren(): List<SwiftCodeBlock> = builder.buildMethodChainNodeChildren(this)

  override fun getChildAttributes(newChildIndex: Int) = ChildAttributes(Indent.getContinuationIndent(), null)

  override fun isIncomplete(): Boolean = false
}
