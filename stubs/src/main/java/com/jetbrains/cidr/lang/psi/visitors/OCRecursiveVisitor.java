// Stand-in for the C-family engine: a visitor that walks the whole subtree of C-family elements.
package com.jetbrains.cidr.lang.psi.visitors;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiRecursiveVisitor;

public abstract class OCRecursiveVisitor extends OCVisitor implements PsiRecursiveVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }
}
