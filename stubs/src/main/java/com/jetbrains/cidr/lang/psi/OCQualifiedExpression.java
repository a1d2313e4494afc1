// Stand-in for the C-family engine: a member access in C-family code (`a.b`, `a->b`, a property through dot syntax).
package com.jetbrains.cidr.lang.psi;

public interface OCQualifiedExpression extends OCExpression {
  /** The name after the dot or arrow. */
  String getName();

  /** The expression before the dot or arrow: the first expression child. */
  default OCExpression getQualifier() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCExpression.class);
  }

  /** Renames the member accessed: the name token (the last leaf) is replaced by one of the same type with the new name. */
  default void setName(String name) {
    com.intellij.lang.ASTNode leaf = com.intellij.psi.util.PsiTreeUtil.getDeepestLast(this).getNode();
    leaf.getTreeParent().replaceChild(leaf, new com.intellij.psi.impl.source.tree.LeafPsiElement(leaf.getElementType(), name));
  }
}
