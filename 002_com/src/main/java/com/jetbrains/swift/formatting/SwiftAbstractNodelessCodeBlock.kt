/*
 * Serves as a base for formatting blocks with no AST node of their own. Subclasses supply child
 * blocks through buildChildren. The text range, sub-block list, incompleteness and spacing all
 * come from those children, the parent block and the shared builder.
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
  override val parent: SwiftCodeBlock,
  override val indent: Indent?,
  override val wrap: Wrap?,
  override val alignment: Alignment?
) : SwiftCodeBlock {

  /**
   * With no backing node, the position comes only from the child blocks.
   */
  override val node: ASTNode? = null
  override var chainedMethodAlignment: Alignment? = null
  override var chainedMethodWrap: Wrap? = null
  override var variableAlignment: VariableAlignment? = null

  /**
   * Children are built once, on first access.
   */
  protected val swiftSubBlocks: List<SwiftCodeBlock> by lazy { buildChildren() }

  protected abstract fun buildChildren(): List<SwiftCodeBlock>

  override fun toString() = "${javaClass.simpleName} $textRange"

  /**
   * The range runs from the first child's start to the last child's end, so children at 10–14 and
   * 20–25 give 10–25. With no children it is the empty range.
   */
  override val textRange: TextRange
    get() = if (swiftSubBlocks.isEmpty()) TextRange.EMPTY_RANGE else TextRange(
      swiftSubBlocks.first().textRange.startOffset,
      swiftSubBlocks.last().textRange.endOffset
    )

  /**
   * Each call returns a new copy, so callers cannot change the cached children list.
   */
  override val subBlocks: List<Block> get() = ArrayList(swiftSubBlocks)

  override val isLeaf: Boolean get() = false

  /**
   * Incompleteness is taken from the parent, not judged from this block's own content.
   */
  override val isIncomplete: Boolean get() = parent.isIncomplete

  /**
   * The spacing rules live in the shared builder, and this block only passes itself as the parent.
   */
  override fun getSpacing(child1: Block?, child2: Block) = codeBlockBuilder.getSpacing(this, child1, child2)
}
