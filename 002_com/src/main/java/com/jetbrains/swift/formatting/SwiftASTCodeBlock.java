/*
 * A formatting block for one AST node that delegates its children, spacing and new-child
 * attributes to a shared SwiftCodeBlockBuilder. It keeps its parent and a fixed indent. It also
 * holds a mutable chained-method alignment, chained-method wrap and variable alignment, which the
 * builder can read and set while it builds related blocks. buildChildren asks the builder for this
 * block's children. getChildAttributes asks the builder, using the previous sub-block, for the
 * indent and alignment of text typed at a given child index.
 */
package com.jetbrains.swift.formatting;

import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Spacing;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.psi.formatter.common.AbstractBlock;
import com.intellij.psi.impl.source.tree.LeafElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftASTCodeBlock extends AbstractBlock implements SwiftCodeBlock {
  @NotNull
  private final SwiftCodeBlockBuilder myCodeBlockBuilder;
  @Nullable
  private final SwiftCodeBlock myParent;
  @Nullable
  private final Indent myIndent;
  @Nullable
  private Alignment myChainedMethodAlignment;
  @Nullable
  private Wrap myChainedMethodWrap;
  /**
   * Starts as null and changes only through setVariableAlignment.
   */
  private VariableAlignment myVariableAlignment;

  public SwiftASTCodeBlock(@NotNull final SwiftCodeBlockBuilder codeBlockBuilder,
                           @Nullable SwiftCodeBlock parent,
                           @NotNull ASTNode node,
                           @Nullable Indent indent,
                           @Nullable Wrap wrap,
                           @Nullable Alignment alignment) {
    super(node, wrap, alignment);
    myCodeBlockBuilder = codeBlockBuilder;
    myParent = parent;
    myIndent = indent;
  }

  @Nullable
  @Override
  public SwiftCodeBlock getParent() {
    return myParent;
  }

  @Nullable
  @Override
  public Alignment getChainedMethodAlignment() {
    return myChainedMethodAlignment;
  }

  @Override
  public void setChainedMethodAlignment(@Nullable Alignment alignment) {
    myChainedMethodAlignment = alignment;
  }

  @Nullable
  @Override
  public Wrap getChainedMethodWrap() {
    return myChainedMethodWrap;
  }

  @Override
  public void setChainedMethodWrap(@Nullable Wrap wrap) {
    myChainedMethodWrap = wrap;
  }

  @Nullable
  @Override
  public VariableAlignment getVariableAlignment() {
    return myVariableAlignment;
  }

  @Override
  public void setVariableAlignment(@Nullable VariableAlignment variableAlignment) {
    myVariableAlignment = variableAlignment;
  }

  @Override
  protected List<Block> buildChildren() {
    // Copied into a new ArrayList, so the returned list is separate from the collection the
    // builder returns.
    return new ArrayList<Block>(myCodeBlockBuilder.buildChildren(this));
  }

  @Override
  public Indent getIndent() {
    return myIndent;
  }

  @NotNull
  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // Index 0 has no previous sibling, so a new first child gets no indent and no alignment.
    if (newChildIndex == 0) return new ChildAttributes(Indent.getNoneIndent(), null);
    // The casts below assume every sub-block the builder produced is a SwiftCodeBlock; any other
    // Block type would throw a ClassCastException.
    final Block previous = getSubBlocks().get(newChildIndex - 1);
    final Indent indent = myCodeBlockBuilder.calculateNewChildIndent(this, (SwiftCodeBlock)previous);
    final Alignment alignment = myCodeBlockBuilder.calculateNewChildAlignment(this, (SwiftCodeBlock)previous);
    return new ChildAttributes(indent, alignment);
  }

  @Nullable
  @Override
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    return myCodeBlockBuilder.getSpacing(this, child1, child2);
  }

  @Override
  public boolean isLeaf() {
    // Leafness follows the node type alone: only LeafElement nodes count as leaves.
    return myNode instanceof LeafElement;
  }
}
