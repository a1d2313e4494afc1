// Stand-in for the C-family engine: an `if (condition) then else otherwise` statement of C-family code.
package com.jetbrains.cidr.lang.psi;

import java.util.List;

public interface OCIfStatement extends OCStatement {
  /** The condition in the parentheses. */
  default OCDeclarationOrExpression getCondition() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCDeclarationOrExpression.class);
  }

  /** The statement run when the condition holds: the first statement child. */
  default OCStatement getThenBranch() {
    List<OCStatement> statements = com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCStatement.class);
    return statements.isEmpty() ? null : statements.get(0);
  }

  /** The statement after `else`: the second statement child, or null. */
  default OCStatement getElseBranch() {
    List<OCStatement> statements = com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCStatement.class);
    return statements.size() < 2 ? null : statements.get(1);
  }

  @Override
  default void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.cidr.lang.psi.visitors.OCVisitor) ((com.jetbrains.cidr.lang.psi.visitors.OCVisitor)visitor).visitIfStatement(this);
    else visitor.visitElement(this);
  }
}
