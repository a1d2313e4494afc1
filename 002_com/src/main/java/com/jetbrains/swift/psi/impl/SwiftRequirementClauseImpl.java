/*
 * Keeps commas in a requirement clause consistent when requirements are deleted or added through
 * the tree. Deleting a requirement also removes one adjacent comma, looking past comments,
 * whitespace and error nodes. Appending a requirement first appends a comma unless the clause
 * currently ends with where or a comma.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.TreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.jetbrains.swift.SwiftParserTypes;
import com.jetbrains.swift.lexer.SwiftTokenTypes;
import com.jetbrains.swift.psi.SwiftRequirement;
import com.jetbrains.swift.psi.SwiftRequirementClause;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftRequirementClauseImpl extends SwiftPsiElementImpl implements SwiftRequirementClause {
  public SwiftRequirementClauseImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void deleteChildInternal(@NotNull ASTNode child) {
    if (child.getPsi() instanceof SwiftRequirement) {
      // For T: A, U: B, deleting U: B removes the comma before it. Deleting T: A finds no comma
      // before it, so the comma after it is removed instead.
      final ASTNode prev = TreeUtil.skipElementsBack(child.getTreePrev(), SwiftTokenTypes.COMMENTS_WHITESPACES_ERRORS);
      if (prev != null && prev.getElementType() == SwiftParserTypes.COMMA) {
        super.deleteChildInternal(prev);
      }
      else {
        final ASTNode next = TreeUtil.skipElements(child.getTreeNext(), SwiftTokenTypes.COMMENTS_WHITESPACES_ERRORS);
        if (next != null && next.getElementType() == SwiftParserTypes.COMMA) {
          super.deleteChildInternal(next);
        }
      }
    }
    super.deleteChildInternal(child);
  }

  @Override
  public ASTNode addInternal(final ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    // Applies only to a single requirement with no anchor and before set to TRUE, the case in
    // which it goes at the end of the clause.
    if (first == last && first.getPsi() instanceof SwiftRequirement && anchor == null && Boolean.TRUE.equals(before)) {
      final PsiElement child = getLastChild();
      if (child != null
          && PsiUtilCore.getElementType(child) != SwiftParserTypes.WHERE
          && PsiUtilCore.getElementType(child) != SwiftParserTypes.COMMA) {
        getNode().addLeaf(SwiftParserTypes.COMMA, ",", null);
      }
    }
    return super.addInternal(first, last, anchor, before);
  }
}
