// Stand-in for the C-family engine: a `while (condition) body` loop of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCWhileStatement extends OCLoopStatement {
  @Override
  default void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.cidr.lang.psi.visitors.OCVisitor) ((com.jetbrains.cidr.lang.psi.visitors.OCVisitor)visitor).visitWhileStatement(this);
    else visitor.visitElement(this);
  }
}
