// Stand-in for the C-family engine: the parameter list `(int a, int b)` of a function declarator.
package com.jetbrains.cidr.lang.psi;

import java.util.List;

public interface OCParameterList extends OCElement {
  /** The parameters' declarators, in order. */
  default List<OCDeclarator> getParameters() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCDeclarator.class);
  }
}
