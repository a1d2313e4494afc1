// Stand-in for the C-family engine: a member access in C-family code (`a.b`, `a->b`, a property through dot syntax).
package com.jetbrains.cidr.lang.psi;

public interface OCQualifiedExpression extends OCExpression {
  /** The name after the dot or arrow. */
  String getName();

  /** The `.` or `->` between the qualifier and the name. */
  default com.intellij.psi.PsiElement getQualifyingToken() {
    for (com.intellij.psi.PsiElement child = getFirstChild(); child != null; child = child.getNextSibling()) {
      String text = child.getText();
      if (child.getFirstChild() == null && (".".equals(text) || "->".equals(text))) return child;
    }
    return null;
  }

  /** The expression before the `.` or `->`. */
  default OCExpression getQualifier() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }

  /** Renames the member accessed: the name token (the last leaf) is replaced by one of the same type with the new name. */
  default void setName(String name) {
    com.intellij.lang.ASTNode leaf = com.intellij.psi.util.PsiTreeUtil.getDeepestLast(this).getNode();
    leaf.getTreeParent().replaceChild(leaf, new com.intellij.psi.impl.source.tree.LeafPsiElement(leaf.getElementType(), name));
  }
}
