// Stand-in for the C-family engine: a block statement { ... } of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCBlockStatement extends OCElement {
  /** The statements between the braces. */
  default java.util.List<OCStatement> getStatements() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCStatement.class);
  }
}
