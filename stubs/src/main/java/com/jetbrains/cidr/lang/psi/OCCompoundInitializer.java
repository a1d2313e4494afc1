// Stand-in for the C-family engine: a braced initializer `{a, b}` of C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.cidr.lang.psi.visitors.OCVisitor;

import java.util.List;

public interface OCCompoundInitializer extends OCExpression {
  default List<OCExpression> getInitializerExpressions() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, OCExpression.class);
  }

  @Override
  default void accept(PsiElementVisitor visitor) {
    if (visitor instanceof OCVisitor) ((OCVisitor)visitor).visitCompoundInitializer(this);
    else visitor.visitElement(this);
  }
}
