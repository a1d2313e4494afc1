// Stand-in for the IDE platform: a visitor that walks a subtree (children after their parent) and can stop.
package com.intellij.psi;

public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  private boolean myStopped;

  @Override
  public void visitElement(PsiElement element) {
    if (myStopped) return;
    for (PsiElement child = element.getFirstChild(); child != null && !myStopped; child = child.getNextSibling()) {
      child.accept(this);
      elementFinished(child);
    }
  }

  protected void elementFinished(PsiElement element) {
  }

  public void stopWalking() {
    myStopped = true;
  }
}
