// Stand-in for the IDE platform: PSI navigation over the syntax tree shared by the PSI base classes.
package com.intellij.psi.impl.source.tree;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.util.CharTable;

public final class SharedImplUtil {
  private SharedImplUtil() {
  }

  public static PsiElement getParent(ASTNode node) {
    if (node == null) return null;
    ASTNode parent = node.getTreeParent();
    return parent == null ? null : parent.getPsi();
  }

  public static PsiElement getFirstChild(ASTNode node) {
    if (node == null) return null;
    ASTNode child = node.getFirstChildNode();
    return child == null ? null : child.getPsi();
  }

  public static PsiElement getLastChild(ASTNode node) {
    if (node == null) return null;
    ASTNode child = node.getLastChildNode();
    return child == null ? null : child.getPsi();
  }

  public static PsiElement getNextSibling(ASTNode node) {
    if (node == null) return null;
    ASTNode next = node.getTreeNext();
    return next == null ? null : next.getPsi();
  }

  public static PsiElement getPrevSibling(ASTNode node) {
    if (node == null) return null;
    ASTNode prev = node.getTreePrev();
    return prev == null ? null : prev.getPsi();
  }

  public static PsiFile getContainingFile(ASTNode node) {
    if (node == null) return null;
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    PsiElement psi = root.getPsi();
    return psi instanceof PsiFile ? (PsiFile)psi : null;
  }

  /** The element the tree of this node (outside any file) was copied from, or null. */
  public static PsiElement getCopyContext(ASTNode node) {
    if (node == null) return null;
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    TreeElement context = root instanceof TreeElement ? ((TreeElement)root).getCopyContext() : null;
    return context == null ? null : context.getPsi();
  }

  public static boolean isValid(ASTNode node) {
    ASTNode root = node;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    return root instanceof FileElement;
  }

  public static CharTable findCharTableByTree(ASTNode tree) {
    ASTNode root = tree;
    while (root.getTreeParent() != null) root = root.getTreeParent();
    if (root instanceof FileElement) return ((FileElement)root).getCharTable();
    return new FileElement(com.intellij.psi.TokenType.DUMMY_HOLDER, "").getCharTable();
  }

  /** The node to insert for element: a copy when it already stands in a tree. */
  public static ASTNode copyToAdd(ASTNode node) {
    if (node.getTreeParent() == null) return node;
    ASTNode copy = (ASTNode)node.clone();
    com.intellij.psi.impl.source.PostprocessReformattingAspect.generated(copy);
    return copy;
  }

  /** Adds a copy of element's node to parent's node: before or after anchor; with no anchor at the end, or first when added after nothing. */
  public static PsiElement addChild(PsiElement parent, PsiElement element, PsiElement anchor, Boolean before) {
    ASTNode parentNode = parent.getNode();
    if (!(parentNode instanceof CompositeElement)) throw new UnsupportedOperationException("add to " + parent);
    ASTNode node = copyToAdd(element.getNode());
    ASTNode anchorNode = anchor == null ? null : anchor.getNode();
    // as the platform does, the parent element places the child (it may add a separator along, e.g. an argument's comma)
    TreeElement added = parent instanceof com.intellij.extapi.psi.ASTDelegatePsiElement
      ? (TreeElement)((com.intellij.extapi.psi.ASTDelegatePsiElement)parent).addInternal(node, node, anchorNode, before)
      : ((CompositeElement)parentNode).addInternal((TreeElement)node, node, anchorNode, before);
    if (added != null) addLineBreakAfterLineComment(added);
    return added == null ? null : added.getPsi();
  }

  /** As the platform does when it adds elements: a line comment is followed by a line break. */
  private static void addLineBreakAfterLineComment(TreeElement added) {
    PsiElement psi = added.getPsi();
    com.intellij.lang.Commenter commenter = psi == null ? null
      : new com.intellij.lang.LanguageExtension<com.intellij.lang.Commenter>("com.intellij.lang.commenter").forLanguage(psi.getLanguage());
    String prefix = commenter == null ? null : commenter.getLineCommentPrefix();
    if (!(psi instanceof com.intellij.psi.PsiComment) || prefix == null || !added.getText().startsWith(prefix)) return;
    ASTNode next = added.getTreeNext();
    if (next == null || next.getText().startsWith("\n") || next.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE && next.getText().contains("\n")) return;
    added.getTreeParent().addLeaf(com.intellij.psi.TokenType.WHITE_SPACE, "\n", next);
  }
}
