/*
 * Abstract base for statements. It sends Swift visitors to the statement callback and provides
 * in-place replacement by delegating to the shared PSI utility.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftStatement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftStatementGenImpl extends SwiftPsiElementImpl implements SwiftStatement {

  public SwiftStatementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    // Subclasses such as the return statement override this with more specific callbacks.
    visitor.visitStatement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public <S extends SwiftStatement> S replaceWithStatement(@NotNull S s, boolean allowShortening) {
    // Passes this statement, the replacement and the allowShortening flag unchanged to the
    // utility. The result is returned as the replacement's type S.
    return SwiftPsiImplUtil.replaceWithStatement(this, s, allowShortening);
  }
}
