// Stand-in for the IDE platform: a visitor that visits each element's children after it.
package com.intellij.psi;

public abstract class PsiRecursiveElementVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  @Override
  public void visitElement(PsiElement element) {
    element.acceptChildren(this);
  }

  @Override
  public void visitFile(PsiFile file) {
    visitElement(file);
  }
}
