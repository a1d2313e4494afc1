// Stand-in for the C-family engine: an expression that is a name (a variable or function reference).
package com.jetbrains.cidr.lang.psi;

public interface OCReferenceExpression extends OCExpression {
  /** The name of the expression, or null. */
  default OCReferenceElement getReferenceElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCReferenceElement.class);
  }
}
