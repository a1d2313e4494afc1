// Stand-in for the C-family engine: an expression that is a name (a variable or function reference).
package com.jetbrains.cidr.lang.psi;

public interface OCReferenceExpression extends OCExpression {
  /** Whether the expression is `self` or `super` (by its text), else null. */
  default com.jetbrains.cidr.lang.parser.OCElementTypes.SelfSuperToken getSelfSuperToken() {
    String text = getText().trim();
    return "self".equals(text) ? com.jetbrains.cidr.lang.parser.OCElementTypes.SelfSuperToken.SELF
         : "super".equals(text) ? com.jetbrains.cidr.lang.parser.OCElementTypes.SelfSuperToken.SUPER : null;
  }

  /** The name of the expression, or null. */
  default OCReferenceElement getReferenceElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCReferenceElement.class);
  }

  @Override
  default void accept(com.intellij.psi.PsiElementVisitor visitor) {
    if (visitor instanceof com.jetbrains.cidr.lang.psi.visitors.OCVisitor) ((com.jetbrains.cidr.lang.psi.visitors.OCVisitor)visitor).visitReferenceExpression(this);
    else visitor.visitElement(this);
  }
}
