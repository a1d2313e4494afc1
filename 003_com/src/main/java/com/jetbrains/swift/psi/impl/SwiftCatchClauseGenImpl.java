/*
 * Catch clause node whose remaining behavior is inherited from SwiftCatchClauseImpl. This class
 * adds visitor dispatch, sending a SwiftVisitor to visitCatchClause and any other visitor to the
 * superclass accept, plus a code block getter.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCatchClause;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftCatchClauseImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCatchClauseGenImpl extends SwiftCatchClauseImpl implements SwiftCatchClause {

  public SwiftCatchClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCatchClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    // The lookup goes through the SwiftPsiImplUtil helper, which SwiftDoCatchStatementGenImpl
    // calls as well. The result may be null.
    return SwiftPsiImplUtil.getCodeBlock(this);
  }
}
