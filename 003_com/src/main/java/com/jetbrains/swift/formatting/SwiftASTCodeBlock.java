/*
 * Is the formatter block for one AST node, and leaves child building, spacing and new-child indent
 * and alignment to a shared SwiftCodeBlockBuilder. It passes itself to the builder, so the builder
 * can read its node, its parent chain and its variable alignment. Indent, wrap and alignment are
 * fixed in the constructor. The variable alignment is the only mutable state and is set from
 * outside after construction.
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
import com.intellij.psi.tree.IElementType;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;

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
  /**
   * Null until setVariableAlignment is called; lets the builder attach a shared name/type/equals
   * alignment group to this block.
   */
  private VariableAlignment myVariableAlignment;

  public SwiftASTCodeBlock(@NotNull SwiftCodeBlockBuilder codeBlockBuilder,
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
  public VariableAlignment getVariableAlignment() {
    return myVariableAlignment;
  }

  @Override
  public void setVariableAlignment(@Nullable VariableAlignment alignment) {
    myVariableAlignment = alignment;
  }

  @Override
  protected List<Block> buildChildren() {
    // Puts the builder's result into a new ArrayList, so the block owns its own mutable list.
    return new ArrayList<>(myCodeBlockBuilder.buildChildren(this));
  }

  @Override
  @Nullable
  public Indent getIndent() {
    return myIndent;
  }

  @NotNull
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // Text typed at position 0 gets no indent and no alignment, and the builder is not asked.
    if (newChildIndex == 0) {
      return new ChildAttributes(Indent.getNoneIndent(), null);
    }

    final List<Block> subBlocks = getSubBlocks();
    final Indent indent = myCodeBlockBuilder.calculateNewChildIndent(this, subBlocks, newChildIndex);
    final Alignment alignment = myCodeBlockBuilder.calculateNewChildAlignment(this, subBlocks, newChildIndex);
    return new ChildAttributes(indent, alignment);
  }

  @Nullable
  public Spacing getSpacing(@Nullable Block child1, @NotNull Block child2) {
    return myCodeBlockBuilder.getSpacing(this, child1, child2);
  }

  @Override
  public boolean isIncomplete() {
    IElementType elementType = myNode.getElementType();
    // Switch cases always count as incomplete, whatever they contain.
    if (elementType == SwiftParserTypes.SWITCH_CASE) {
      return true;
    }

    // Also incomplete when the deepest last descendant is in EMPTY_ELEMENTS. Nodes without
    // children skip this check and fall back to AbstractBlock's rule.
    if (myNode.getLastChildNode() != null &&
        SwiftTokenTypes.EMPTY_ELEMENTS.contains(SwiftTreeUtils.findDeepestLast(myNode).getElementType())) {
      return true;
    }
    return super.isIncomplete();
  }

  @Override
  public boolean isLeaf() {
    return myNode instanceof LeafElement;
  }
}
