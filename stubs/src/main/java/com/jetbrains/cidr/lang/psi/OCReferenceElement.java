// Stand-in for the C-family engine: a name that refers to a declaration in C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCReferenceElement extends OCElement {
  /** The name written. */
  default String getName() {
    return getText();
  }

  /** Renames the reference: its name token (the last leaf) is replaced by one of the same type with the new name. */
  default void setName(String name) {
    com.intellij.lang.ASTNode leaf = com.intellij.psi.util.PsiTreeUtil.getDeepestLast(this).getNode();
    leaf.getTreeParent().replaceChild(leaf, new com.intellij.psi.impl.source.tree.LeafPsiElement(leaf.getElementType(), name));
  }

  /** The reference's text as written. */
  default String getCanonicalText() {
    return getName();
  }

  /** The symbol the name refers to; null here (no C-family resolve). */
  default com.jetbrains.cidr.lang.symbols.OCSymbol resolveToSymbol() {
    return null;
  }

  default com.jetbrains.cidr.lang.symbols.OCSymbol resolveToSymbol(Object qualifierType, com.intellij.psi.PsiElement place,
                                                                   com.jetbrains.cidr.lang.symbols.OCSymbolReference.SymbolFilter filter,
                                                                   com.jetbrains.cidr.lang.symbols.OCResolveContext context, Object evaluator) {
    return resolveToSymbol();
  }
}
