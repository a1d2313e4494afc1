/*
 * Formatting block with no AST node that groups child blocks built by a subclass. The children are
 * built once, on first use, and also define the text range, from the first child's start to the
 * last child's end. Spacing and incompleteness are taken from the parent block rather than this
 * one.
 */
package com.jetbrains.swift.formatting

import com.intellij.formatting.Alignment
import com.intellij.formatting.Block
import com.intellij.formatting.Indent
import com.intellij.formatting.Spacing
import com.intellij.formatting.Wrap
import com.intellij.lang.ASTNode
import com.intellij.openapi.util.TextRange

abstract class SwiftAbstractNodelessCodeBlock(
  protected val codeBlockBuilder: SwiftCodeBlockBuilder,
  parent: SwiftCodeBlock,
  private val indent: Indent?,
  private val wrap: Wrap?,
  private val alignment: Alignment?
) : SwiftCodeBlock {
  override val node: ASTNode? = null
  override val parent: SwiftCodeBlock = parent
  override var variableAlignment: VariableAlignment? = null

  protected abstract fun buildChildren(): List<SwiftCodeBlock>

  /**
   * Built on first access, so buildChildren runs once, however many times sub-blocks or the range
   * are read.
   */
  private val swiftSubBlocks: List<SwiftCodeBlock>  by lazy { buildChildren() }

  override fun toString(): String = javaClass.simpleName + " " + textRange

  /**
   * With no children the range is empty; children at 4..9 and 12..20 give 4..20.
   */
  override fun getTextRange(): TextRange {
    if (swiftSubBlocks.isEmpty()) return TextRange.EMPTY_RANGE
    return TextRange(swiftSubBlocks.first().textRange.startOffset, swiftSubBlocks.last().textRange.endOffset)
  }

  override fun getSubBlocks(): List<Block> = swiftSubBlocks

  override fun getWrap(): Wrap? = wrap

  override fun getIndent(): Indent? = indent

  override fun getAlignment(): Alignment? = alignment

  override fun isLeaf(): Boolean = false

  override fun isIncomplete(): Boolean = parent.isIncomplete

  /**
   * The builder is given the parent, so children get the spacing they would have directly under
   * it.
   */
  override fun getSpacing(child1: Block?, child2: Block): Spacing? {
    return codeBlockBuilder.getSpacing(parent, child1, child2)
  }
}
