// Stand-in for the C-family engine: a `for (initializer; condition; step) body` loop of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCForStatement extends OCLoopStatement {
  /** The initializer: the statement child before the condition, or null. */
  default OCStatement getInitializer() {
    java.util.List<OCStatement> statements = com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCStatement.class);
    return statements.size() < 2 ? null : statements.get(0);
  }

  @Override
  default void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.cidr.lang.psi.visitors.OCVisitor) ((com.jetbrains.cidr.lang.psi.visitors.OCVisitor)visitor).visitForStatement(this);
    else visitor.visitElement(this);
  }
}
