/*
 * Keeps commas in an argument list consistent when the tree is edited. Insertion first picks a
 * default anchor and then adds a separating comma after an argument node is added. Deletion
 * removes the comma before the argument itself.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftArgumentList;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftArgumentListImpl extends SwiftPsiElementImpl implements SwiftArgumentList {

  public SwiftArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    // With no anchor, before == false inserts relative to the first child. A null or true value
    // inserts just before the last child.
    if (anchor == null) {
      if (before != null && !before) {
        anchor = getFirstChild().getNode();
      } else {
        anchor = getLastChild().getNode();
        before = Boolean.TRUE;
      }
    }
    final ASTNode added = super.addInternal(first, last, anchor, before);
    // Only nodes whose type is in ARGUMENTS get a comma, so other added nodes are left as
    // inserted.
    if (SwiftTokenTypes.ARGUMENTS.contains(added.getElementType())) {
      addSeparatingComma(added, SwiftTokenTypes.ARGUMENTS);
    }
    return added;
  }

  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    // The comma goes first, while the child is still attached and its neighbours can be found.
    if (SwiftTokenTypes.ARGUMENTS.contains(child.getElementType())) {
      deleteSeparatingComma(child);
    }
    super.deleteChildInternal(child);
  }
}
