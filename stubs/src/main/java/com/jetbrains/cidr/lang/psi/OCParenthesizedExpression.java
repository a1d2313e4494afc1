// Stand-in for the C-family engine: a parenthesized expression `(operand)` of C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;

public interface OCParenthesizedExpression extends OCExpression {
  default OCExpression getOperand() {
    return PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitParenthesizedExpression(this);
    else visitor.visitElement(this);
  }
}
