// Stand-in for the IDE platform: marks of tree nodes made by code generation (kept; no postponed formatting runs here);
// taking a child out of a tree; merging white space that comes together.
package com.intellij.psi.impl.source.codeStyle;

import com.intellij.lang.ASTNode;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

public final class CodeEditUtil {
  private static final Set<ASTNode> GENERATED = Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));
  private static final ThreadLocal<Boolean> ALLOW_TO_MARK = ThreadLocal.withInitial(() -> Boolean.TRUE);

  private CodeEditUtil() {
  }

  public static void setNodeGenerated(ASTNode node, boolean value) {
    if (node == null) return;
    if (value) GENERATED.add(node);
    else GENERATED.remove(node);
  }

  public static void allowToMarkNodesForPostponedFormatting(boolean value) {
    ALLOW_TO_MARK.set(value);
  }

  /** Takes the child out of the parent's tree. */
  /** Adds the child node to the parent before the anchor (last when null). */
  public static void addChild(ASTNode parent, ASTNode child, ASTNode anchorBefore) {
    parent.addChild(child, anchorBefore);
  }

  public static void removeChild(ASTNode parent, ASTNode node) {
    ASTNode prev = node.getTreePrev();
    ASTNode next = node.getTreeNext();
    parent.removeChild(node);
    // the white space on both sides becomes one, as the platform's tree edit merges it; the platform marks it to be
    // reformatted (the postponed formatting gives it its indent)
    if (prev != null && next != null && prev.getTreeParent() == parent && next.getTreeParent() == parent
        && prev.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE && next.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE) {
      com.intellij.psi.impl.source.PostprocessReformattingAspect.reformatLater(mergeWhiteSpace(parent, prev, next));
    }
    // what stood last in its parent leaves no white space at the parent's end before the white space that follows it
    else if (prev != null && next == null && prev.getTreeParent() == parent && prev.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE
             && com.intellij.psi.impl.source.tree.TreeUtil.nextLeaf(parent) != null
             && com.intellij.psi.impl.source.tree.TreeUtil.nextLeaf(parent).getElementType() == com.intellij.psi.TokenType.WHITE_SPACE) {
      parent.removeChild(prev);
    }
    // what stood first in a file takes the white space after it along
    else if (prev == null && next != null && next.getTreeParent() == parent && next.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE
             && parent.getPsi() instanceof com.intellij.psi.PsiFile) {
      parent.removeChild(next);
    }
    // white space on one side only (e.g. after a deleted comma, before a closing parenthesis) is marked to be reformatted
    else if (prev != null && next != null && prev.getTreeParent() == parent && prev.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE) {
      com.intellij.psi.impl.source.PostprocessReformattingAspect.reformatLater(prev);
    }
    else if (prev != null && next != null && next.getTreeParent() == parent && next.getElementType() == com.intellij.psi.TokenType.WHITE_SPACE) {
      com.intellij.psi.impl.source.PostprocessReformattingAspect.reformatLater(next);
    }
  }

  /** Makes the white space prev and next, neighbours in parent, one, as the platform's tree edit merges it: the line
   *  breaks of the wider side, the indent of the element that follows; returns the merged white space. */
  public static ASTNode mergeWhiteSpace(ASTNode parent, ASTNode prev, ASTNode next) {
    String before = prev.getText();
    String after = next.getText();
    long breaks = Math.max(before.chars().filter(c -> c == '\n').count(), after.chars().filter(c -> c == '\n').count());
    String merged = "\n".repeat((int)breaks) + after.substring(after.lastIndexOf('\n') + 1);
    ASTNode result = com.intellij.lang.ASTFactory.leaf(com.intellij.psi.TokenType.WHITE_SPACE, breaks == 0 ? before + after : merged);
    parent.removeChild(prev);
    parent.replaceChild(next, result);
    return result;
  }
}
