// Stand-in for the IDE platform: walks over syntax tree nodes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public final class TreeUtil {
  private TreeUtil() {
  }

  private static boolean isWhitespaceOrComment(ASTNode node) {
    IElementType type = node.getElementType();
    if (type == TokenType.WHITE_SPACE) return true;
    com.intellij.psi.PsiElement psi = node.getPsi();
    return psi instanceof com.intellij.psi.PsiWhiteSpace || psi instanceof com.intellij.psi.PsiComment;
  }

  public static ASTNode skipWhitespaceAndComments(ASTNode node, boolean forward) {
    while (node != null && isWhitespaceOrComment(node)) node = forward ? node.getTreeNext() : node.getTreePrev();
    return node;
  }

  public static ASTNode skipElements(ASTNode element, TokenSet types) {
    while (element != null && types.contains(element.getElementType())) element = element.getTreeNext();
    return element;
  }

  public static ASTNode skipElementsBack(ASTNode element, TokenSet types) {
    while (element != null && types.contains(element.getElementType())) element = element.getTreePrev();
    return element;
  }

  /** The first leaf in the subtree (empty inner nodes are passed over); null when there is none. */
  public static LeafElement findFirstLeaf(ASTNode element) {
    if (element instanceof LeafElement) return (LeafElement)element;
    for (ASTNode child = element.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      LeafElement leaf = findFirstLeaf(child);
      if (leaf != null) return leaf;
    }
    return null;
  }

  public static ASTNode findLastLeaf(ASTNode element) {
    while (element != null && element.getLastChildNode() != null) element = element.getLastChildNode();
    return element;
  }

  public static ASTNode findParent(ASTNode element, IElementType type) {
    for (ASTNode p = element.getTreeParent(); p != null; p = p.getTreeParent()) if (p.getElementType() == type) return p;
    return null;
  }

  public static ASTNode findParent(ASTNode element, TokenSet types) {
    for (ASTNode p = element.getTreeParent(); p != null; p = p.getTreeParent()) if (types.contains(p.getElementType())) return p;
    return null;
  }

  public static ASTNode nextLeaf(ASTNode node) {
    for (ASTNode n = node; n != null; n = n.getTreeParent()) {
      for (ASTNode sibling = n.getTreeNext(); sibling != null; sibling = sibling.getTreeNext()) {
        ASTNode leaf = findFirstLeaf(sibling);
        if (leaf != null) return leaf;
      }
    }
    return null;
  }

  public static ASTNode prevLeaf(ASTNode node) {
    for (ASTNode n = node; n != null; n = n.getTreeParent()) {
      if (n.getTreePrev() != null) return findLastLeaf(n.getTreePrev());
    }
    return null;
  }

  public static boolean isAncestor(ASTNode ancestor, ASTNode element, boolean strict) {
    ASTNode e = strict ? element.getTreeParent() : element;
    for (; e != null; e = e.getTreeParent()) if (e == ancestor) return true;
    return false;
  }

}
