// Stand-in for the C-family engine: an assignment `target = value` (or a compound one) of C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCAssignmentExpression extends OCExpression {
  /** The target: the first expression child. */
  default OCExpression getReceiverExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }
}
