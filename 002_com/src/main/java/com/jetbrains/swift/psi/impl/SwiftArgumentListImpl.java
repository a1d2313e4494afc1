/*
 * PSI node for an argument list that keeps separating commas in step when arguments are inserted
 * or removed.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.tree.TokenSet;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.psi.SwiftArgumentList;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftArgumentListImpl extends SwiftPsiElementImpl implements SwiftArgumentList {
  public SwiftArgumentListImpl(@NotNull ASTNode node) {
    super(node);
  }


  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    // With no anchor, an insert with before unset or true goes just before the last child, and
    // with before false just after the first child. This assumes the list has at least one child.
    if (anchor == null) {
      if (before == null || before) {
        anchor = getLastChild().getNode();
        before = Boolean.TRUE;
      }
      else {
        anchor = getFirstChild().getNode();
      }
    }
    final ASTNode result = super.addInternal(first, last, anchor, before);
    if (result.getElementType() == SwiftParserTypes.ARGUMENT) {
      // Only ARGUMENT nodes trigger comma handling, with ARGUMENT as the neighbour type.
      addSeparatingComma(result, TokenSet.create(SwiftParserTypes.ARGUMENT));
    }
    return result;
  }

  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    if (child.getElementType() == SwiftParserTypes.ARGUMENT) {
      // The comma is removed while the argument is still in the tree, so its neighbours can still
      // be found.
      deleteSeparatingComma(child);
    }
    super.deleteChildInternal(child);
  }
}
