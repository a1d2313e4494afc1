/*
 * Do-catch statement node built on SwiftDoCatchStatementImpl. It adds visitor dispatch, the list
 * of catch clauses and the do body. A SwiftVisitor reaches visitDoCatchStatement, and other
 * visitors go to the superclass accept. Each catch clause in the list is itself a node with its
 * own code block getter.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftDoCatchStatement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftDoCatchStatementImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftDoCatchStatementGenImpl extends SwiftDoCatchStatementImpl implements SwiftDoCatchStatement {

  public SwiftDoCatchStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitDoCatchStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftCatchClause> getCatchClauseList() {
    // Collects direct SwiftCatchClause children in source order, which is the order the clauses
    // appear in the text. A do statement without catch clauses gives an empty list.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftCatchClause.class);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // The lookup goes through the same SwiftPsiImplUtil helper as
    // SwiftCatchClauseGenImpl.getCodeBlock and may return null. The catch clauses' own blocks are
    // reached through getCatchClauseList.
    return SwiftPsiImplUtil.getCodeBlock(this);
  }
}
