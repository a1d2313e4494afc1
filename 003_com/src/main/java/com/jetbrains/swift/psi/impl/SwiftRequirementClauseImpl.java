/*
 * Keeps the commas in a generic `where` clause balanced when requirements are removed or appended
 * through the PSI tree. Removal also deletes one neighbouring comma, and appending adds a comma
 * when one is needed.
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

abstract public class SwiftRequirementClauseImpl extends SwiftPsiElementImpl implements SwiftRequirementClause {

  public SwiftRequirementClauseImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void deleteChildInternal(@NotNull final ASTNode child) {
    // The preceding comma, skipping comments, whitespace and errors, is removed first; otherwise
    // the following one is. For example, deleting `B` in `T: A, B` takes the comma before it,
    // leaving `T: A`, while deleting `A` takes the comma after it.
    if (child.getPsi() instanceof SwiftRequirement) {
      ASTNode prevSibling = TreeUtil.skipElementsBack(child.getTreePrev(), SwiftTokenTypes.COMMENTS_WHITESPACES_ERRORS);
      if (prevSibling != null && prevSibling.getElementType() == SwiftParserTypes.COMMA) {
        super.deleteChildInternal(prevSibling);
      } else {
        ASTNode nextSibling = TreeUtil.skipElements(child.getTreeNext(), SwiftTokenTypes.COMMENTS_WHITESPACES_ERRORS);
        if (nextSibling != null && nextSibling.getElementType() == SwiftParserTypes.COMMA) {
          super.deleteChildInternal(nextSibling);
        }
      }
    }
    super.deleteChildInternal(child);
  }

  @Override
  public ASTNode addInternal(ASTNode first, ASTNode last, ASTNode anchor, Boolean before) {
    // Only a single requirement appended at the end of the clause, with no anchor and `before` set
    // to true, gets a comma inserted.
    if (first == last && first.getPsi() instanceof SwiftRequirement && anchor == null && Boolean.TRUE.equals(before)) {
      PsiElement lastChild = getLastChild();
      // No comma is added after the `where` keyword itself or after an existing trailing comma, so
      // the clause never gets a leading or doubled comma.
      if (lastChild != null &&
          PsiUtilCore.getElementType(lastChild) != SwiftParserTypes.WHERE &&
          PsiUtilCore.getElementType(lastChild) != SwiftParserTypes.COMMA) {
        getNode().addLeaf(SwiftParserTypes.COMMA, ",", null);
      }
    }
    return super.addInternal(first, last, anchor, before);
  }
}
