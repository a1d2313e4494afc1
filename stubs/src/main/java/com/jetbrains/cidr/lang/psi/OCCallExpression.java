// Stand-in for the C-family engine: a function call f(args) of C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;

import java.util.ArrayList;
import java.util.List;

public interface OCCallExpression extends OCExpression {
  /** The callee: the first expression child. */
  default OCExpression getFunctionReferenceExpression() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }

  /** The argument expressions: the expression children after the callee. */
  default List<OCExpression> getArguments() {
    List<OCExpression> result = new ArrayList<>();
    OCExpression callee = getFunctionReferenceExpression();
    for (PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof OCExpression && child != callee) result.add((OCExpression)child);
    }
    return result;
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitCallExpression(this);
    else visitor.visitElement(this);
  }
}
