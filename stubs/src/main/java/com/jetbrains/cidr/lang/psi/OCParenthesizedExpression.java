// Stand-in for the C-family engine: a parenthesized expression `(e)` of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCParenthesizedExpression extends OCExpression {
  /** The expression inside the parentheses. */
  default OCExpression getOperand() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }
}
