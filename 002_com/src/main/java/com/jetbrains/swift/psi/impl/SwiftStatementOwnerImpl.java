/*
 * Makes sure statements inserted into a statement owner stay separated. After any addInternal
 * whose result is a statement, the nearest statements on each side are found with scanChildren. A
 * semicolon leaf is then inserted between any pair that is not split across lines.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.impl.source.tree.Factory;
import com.intellij.psi.impl.source.tree.LeafElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.util.CharTable;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftStatementOwner;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftStatementOwnerImpl extends SwiftPsiElementImpl implements SwiftStatementOwner {
  public SwiftStatementOwnerImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    final ASTNode child = super.addInternal(first, last, anchor, before);
    if (SwiftTokenTypes.STATEMENTS.contains(child.getElementType())) {
      // Only statement nodes trigger the check, so inserting the semicolon leaf through
      // addInternal does not recurse unless SEMICOLON itself is in STATEMENTS.
      addSeparatingSemicolonIfNeeded(child);
    }
    return child;
  }

  protected void addSeparatingSemicolonIfNeeded(@NotNull ASTNode child) {
    assert SwiftTokenTypes.STATEMENTS.contains(child.getElementType());

    // Each scan looks for a neighbouring statement in one direction, with SEMICOLON passed as the
    // stop type. A null neighbour means no semicolon is needed on that side.
    final ASTNode prev = scanChildren(child, SwiftTokenTypes.STATEMENTS, SwiftParserTypes.SEMICOLON, false);
    final ASTNode next = scanChildren(child, SwiftTokenTypes.STATEMENTS, SwiftParserTypes.SEMICOLON, true);

    addSemicolonIfNeeded(prev, child);
    addSemicolonIfNeeded(child, next);
  }

  private void addSemicolonIfNeeded(@Nullable ASTNode prev, @Nullable ASTNode next) {
    if (prev == null || next == null) {
      return;
    }
    // we need semicolon only if the statements are on the same line
    if (checkForLineFeed(prev, next) && SwiftPsiImplUtil.checkIfStatementsSplit(prev, next)) {
      return;
    }

    final CharTable charTable = SharedImplUtil.findCharTableByTree(getNode());
    final LeafElement leaf = Factory.createSingleLeafElement(SwiftParserTypes.SEMICOLON, ";", 0, 1, charTable, getManager());
    // With before set to false and prev as anchor, the semicolon lands directly after the previous
    // statement.
    addInternal(leaf, leaf, prev, false);
  }

  /**
   * Walks only the siblings strictly between start and end, so adjacent nodes give false; end is
   * expected to follow start among the same siblings.
   */
  private static boolean checkForLineFeed(final ASTNode start, final ASTNode end) {
    ASTNode cur = start.getTreeNext();
    while (cur != end) {
      if (cur.textContains('\n')) {
        return true;
      }
      cur = cur.getTreeNext();
    }
    return false;
  }
}
