// Stand-in for the C-family engine: a `do body while (condition);` loop of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCDoWhileStatement extends OCLoopStatement {
  /** The loop's body: its first statement child. */
  @Override
  default OCStatement getBody() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCStatement.class);
  }

  @Override
  default void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.cidr.lang.psi.visitors.OCVisitor) ((com.jetbrains.cidr.lang.psi.visitors.OCVisitor)visitor).visitDoWhileStatement(this);
    else visitor.visitElement(this);
  }
}
