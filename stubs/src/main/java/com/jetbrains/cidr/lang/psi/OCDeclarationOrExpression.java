// Stand-in for the C-family engine: a condition of an `if`, `while` or `for` (a declaration or an expression).
package com.jetbrains.cidr.lang.psi;

public interface OCDeclarationOrExpression extends OCElement {
  /** The expression: the expression child, or null for a declaration. */
  default OCExpression getExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }
}
