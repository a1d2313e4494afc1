// Stand-in for the C-family engine: a loop (`while`, `do`-`while`, `for`) of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCLoopStatement extends OCStatement {
  /** The loop's condition: its condition child (a declaration or expression), else its expression child. */
  default com.intellij.psi.PsiElement getCondition() {
    OCDeclarationOrExpression condition = com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCDeclarationOrExpression.class);
    return condition != null ? condition : com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }

  /** The loop's body: its last statement child. */
  default OCStatement getBody() {
    java.util.List<OCStatement> statements = com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCStatement.class);
    return statements.isEmpty() ? null : statements.get(statements.size() - 1);
  }
}
