// Stand-in for the C-family engine: a binary expression `left op right` of C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.parser.OCElementType;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;

import java.util.List;

public interface OCBinaryExpression extends OCExpression {
  default OCExpression getLeft() {
    List<OCExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
    return operands.isEmpty() ? null : operands.get(0);
  }

  default OCExpression getRight() {
    List<OCExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
    return operands.size() < 2 ? null : operands.get(1);
  }

  /** The operator: the element type of the token between the operands. */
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
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitBinaryExpression(this);
    else visitor.visitElement(this);
  }
}
