// Stand-in for the IDE platform: a syntax tree read as a NodeStructure.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.lang.NodeStructure;
import com.intellij.openapi.util.Ref;
import com.intellij.psi.tree.IElementType;

import java.util.ArrayList;
import java.util.List;

public class ASTStructure implements NodeStructure<ASTNode> {
  private final ASTNode myRoot;

  public ASTStructure(ASTNode root) {
    myRoot = root;
  }

  @Override
  public ASTNode getRoot() {
    return myRoot;
  }

  @Override
  public ASTNode getParent(ASTNode node) {
    return node.getTreeParent();
  }

  @Override
  public ASTNode prepareForGetChildren(ASTNode node) {
    return node;
  }

  @Override
  public int getChildren(ASTNode parent, Ref<ASTNode[]> into) {
    List<ASTNode> children = new ArrayList<>();
    for (ASTNode c = parent.getFirstChildNode(); c != null; c = c.getTreeNext()) children.add(c);
    // Stores a fresh exact-size array each call; the platform reuses an array already in into,
    // possibly longer than the returned count.
    into.set(children.toArray(ASTNode.EMPTY_ARRAY));
    return children.size();
  }

  @Override
  public void disposeChildren(ASTNode[] nodes, int count) {
  }

  @Override
  public CharSequence toString(ASTNode node) {
    return node.getChars();
  }

  @Override
  public int getStartOffset(ASTNode node) {
    return node.getStartOffset();
  }

  @Override
  public int getEndOffset(ASTNode node) {
    return node.getStartOffset() + node.getTextLength();
  }

  @Override
  public IElementType getTokenType(ASTNode node) {
    return node.getElementType();
  }
}
