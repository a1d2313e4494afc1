// Stand-in for the C-family engine: a unary expression of C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.parser.OCElementType;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;

public interface OCUnaryExpression extends OCExpression {
  default OCExpression getOperand() {
    return PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }

  /** The operator: the element type of the token beside the operand. */
  default OCElementType getOperationSign() {
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof OCExpression) && !(child instanceof PsiWhiteSpace) && child.getNode().getElementType() instanceof OCElementType) {
        return (OCElementType)child.getNode().getElementType();
      }
    }
    return null;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitUnaryExpression(this);
    else visitor.visitElement(this);
  }
}
