// Stand-in for the IDE platform: tree helpers of the formatter (whitespace-skipping siblings and leaves).
package com.intellij.psi.formatter;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;

public final class FormatterUtil {
  private FormatterUtil() {
  }

  public static boolean isWhitespaceOrEmpty(ASTNode node) {
    if (node == null) return false;
    // Besides the WHITE_SPACE type and empty text, which the platform checks, this stub also
    // counts any node whose PSI is a PsiWhiteSpace, so the whitespace-skipping helpers below skip
    // such nodes too.
    return node.getElementType() == TokenType.WHITE_SPACE || node.getPsi() instanceof PsiWhiteSpace || node.getTextLength() == 0;
  }

  public static ASTNode getPreviousNonWhitespaceSibling(ASTNode node) {
    ASTNode prev = node.getTreePrev();
    while (prev != null && isWhitespaceOrEmpty(prev)) prev = prev.getTreePrev();
    return prev;
  }

  public static ASTNode getNextNonWhitespaceSibling(ASTNode node) {
    ASTNode next = node.getTreeNext();
    while (next != null && isWhitespaceOrEmpty(next)) next = next.getTreeNext();
    return next;
  }

  private static ASTNode prevLeaf(ASTNode node) {
    ASTNode n = node;
    while (n != null && n.getTreePrev() == null) n = n.getTreeParent();
    if (n == null) return null;
    n = n.getTreePrev();
    while (n.getLastChildNode() != null) n = n.getLastChildNode();
    return n;
  }

  private static ASTNode nextLeaf(ASTNode node) {
    ASTNode n = node;
    while (n != null && n.getTreeNext() == null) n = n.getTreeParent();
    if (n == null) return null;
    n = n.getTreeNext();
    while (n.getFirstChildNode() != null) n = n.getFirstChildNode();
    return n;
  }

  public static ASTNode getPreviousNonWhitespaceLeaf(ASTNode node) {
    ASTNode l = prevLeaf(node);
    while (l != null && isWhitespaceOrEmpty(l)) l = prevLeaf(l);
    return l;
  }

  public static ASTNode getNextNonWhitespaceLeaf(ASTNode node) {
    ASTNode l = nextLeaf(node);
    while (l != null && isWhitespaceOrEmpty(l)) l = nextLeaf(l);
    return l;
  }

  public static boolean isPrecededBy(ASTNode node, IElementType expectedType) {
    ASTNode prev = node == null ? null : getPreviousNonWhitespaceSibling(node);
    return prev != null && prev.getElementType() == expectedType;
  }

  /** Whether the previous sibling, past white space and nodes of the skipped types, is of the expected type. */
  public static boolean isPrecededBy(ASTNode node, IElementType expectedType, IElementType... skipTypes) {
    ASTNode prev = node == null ? null : getPreviousNonWhitespaceSibling(node);
    while (prev != null && java.util.Arrays.asList(skipTypes).contains(prev.getElementType())) prev = getPreviousNonWhitespaceSibling(prev);
    return prev != null && prev.getElementType() == expectedType;
  }

  public static boolean isPrecededBy(ASTNode node, TokenSet expectedTypes) {
    ASTNode prev = node == null ? null : getPreviousNonWhitespaceSibling(node);
    return prev != null && expectedTypes.contains(prev.getElementType());
  }

  public static boolean isOneOf(ASTNode node, IElementType... types) {
    if (node == null) return false;
    for (IElementType t : types) if (node.getElementType() == t) return true;
    return false;
  }

  public static boolean isIncomplete(ASTNode node) {
    ASTNode last = node;
    while (last != null) {
      if (last.getPsi() instanceof PsiErrorElement) return true;
      ASTNode child = last.getLastChildNode();
      while (child != null && isWhitespaceOrEmpty(child) && !(child.getPsi() instanceof PsiErrorElement)) child = child.getTreePrev();
      if (child != null && child.getPsi() instanceof PsiErrorElement) return true;
      last = child;
    }
    return false;
  }
}
