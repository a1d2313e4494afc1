// Stand-in for the C-family engine: a declaration statement of C-family code.
package com.jetbrains.cidr.lang.psi;


public interface OCDeclaration extends OCElement {
  /** The declared names, in order. */
  default java.util.List<OCDeclarator> getDeclarators() {
    java.util.List<OCDeclarator> result = new java.util.ArrayList<>();
    for (com.intellij.psi.PsiElement child : getChildren()) {
      if (child instanceof OCDeclarator) result.add((OCDeclarator)child);
    }
    return result;
  }

  /** The written type of the declaration, or null. */
  default OCTypeElement getTypeElement() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCTypeElement.class);
  }
}
