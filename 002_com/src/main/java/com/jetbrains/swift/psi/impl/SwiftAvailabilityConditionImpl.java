/*
 * Availability condition node that appends a new availability argument before the closing
 * parenthesis and adds a separating comma when another argument precedes it.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.TokenType;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftAvailabilityCondition;

public abstract class SwiftAvailabilityConditionImpl extends SwiftConditionGenImpl implements SwiftAvailabilityCondition {

  public SwiftAvailabilityConditionImpl(ASTNode node) {
    super(node);
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    // The special path is taken only for a single availability argument inserted with no anchor
    // and before set to TRUE. Every other call goes straight to the default.
    if (first == last && anchor == null && before == Boolean.TRUE && first.getElementType() == SwiftParserTypes.AVAILABILITY_ARGUMENT) {
      final PsiElement child = getLastChild();
      // Without a trailing R_PAREN, the anchor stays null.
      if (PsiUtilCore.getElementType(child) == SwiftParserTypes.R_PAREN) {
        anchor = child.getNode();
      }
      ASTNode node = super.addInternal(first, last, anchor, true);
      ASTNode prev = node.getTreePrev();
      // Skips whitespace and comments to find the real previous sibling.
      while (prev != null &&
             (prev.getElementType() == TokenType.WHITE_SPACE || SwiftTokenTypes.COMMENTS.contains(prev.getElementType()))) {
        prev = prev.getTreePrev();
      }
      if (prev != null && prev.getElementType() == SwiftParserTypes.AVAILABILITY_ARGUMENT) {
        // The comma is placed directly before the new argument, so "(iOS 13)" plus "macOS 10"
        // yields a comma between the two.
        getNode().addLeaf(SwiftParserTypes.COMMA, ",", node);
      }
      return node;
    }
    return super.addInternal(first, last, anchor, before);
  }
}
