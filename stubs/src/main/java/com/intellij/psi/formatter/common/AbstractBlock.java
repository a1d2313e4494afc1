// Stand-in for the IDE platform: a formatter block over a tree node; its sub-blocks are built once, on demand.
package com.intellij.psi.formatter.common;

import com.intellij.formatting.ASTBlock;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.ChildAttributes;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import java.util.Collections;
import java.util.List;

public abstract class AbstractBlock implements ASTBlock {
  public static final List<Block> EMPTY = Collections.emptyList();
  protected final ASTNode myNode;
  protected final Wrap myWrap;
  protected final Alignment myAlignment;
  private List<Block> mySubBlocks;
  private Boolean myIncomplete;

  protected AbstractBlock(ASTNode node, Wrap wrap, Alignment alignment) {
    myNode = node;
    myWrap = wrap;
    myAlignment = alignment;
  }

  @Override public TextRange getTextRange() { return myNode.getTextRange(); }

  @Override
  public List<Block> getSubBlocks() {
    if (mySubBlocks == null) {
      List<Block> built = buildChildren();
      mySubBlocks = built.isEmpty() ? EMPTY : built;
    }
    return mySubBlocks;
  }

  protected abstract List<Block> buildChildren();

  @Override public Wrap getWrap() { return myWrap; }
  @Override public Indent getIndent() { return null; }
  @Override public Alignment getAlignment() { return myAlignment; }
  @Override public ASTNode getNode() { return myNode; }

  @Override
  public ChildAttributes getChildAttributes(int newChildIndex) {
    // This stub always gives a null alignment, while the platform's AbstractBlock gives the first
    // alignment that is not null among the sub-blocks.
    return new ChildAttributes(getChildIndent(), null);
  }

  protected Indent getChildIndent() {
    return null;
  }

  @Override
  public boolean isIncomplete() {
    if (myIncomplete == null) myIncomplete = com.intellij.psi.formatter.FormatterUtil.isIncomplete(myNode);
    return myIncomplete;
  }

  @Override public String toString() { return myNode.getText() + " " + getTextRange(); }
}
