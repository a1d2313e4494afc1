// Stand-in for the C-family engine: a conditional `condition ? positive : negative` of C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;

import java.util.List;

public interface OCConditionalExpression extends OCExpression {
  default OCExpression getCondition() {
    List<OCExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
    return operands.isEmpty() ? null : operands.get(0);
  }

  /** The expression after `?`; with `c ?: n` (none written) the condition when orCondition is set. */
  default OCExpression getPositiveExpression(boolean orCondition) {
    List<OCExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
    return operands.size() == 3 ? operands.get(1) : orCondition ? getCondition() : null;
  }

  default OCExpression getNegativeExpression() {
    List<OCExpression> operands = PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
    return operands.size() < 2 ? null : operands.get(operands.size() - 1);
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitConditionalExpression(this);
    else visitor.visitElement(this);
  }
}
