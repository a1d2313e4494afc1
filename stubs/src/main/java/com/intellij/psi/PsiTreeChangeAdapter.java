// Stand-in for the IDE platform: a PSI tree listener that ignores what it does not override.
package com.intellij.psi;

public abstract class PsiTreeChangeAdapter implements PsiTreeChangeListener {
  @Override public void beforeChildAddition(PsiTreeChangeEvent event) { }
  @Override public void beforeChildRemoval(PsiTreeChangeEvent event) { }
  @Override public void beforeChildReplacement(PsiTreeChangeEvent event) { }
  @Override public void beforeChildMovement(PsiTreeChangeEvent event) { }
  @Override public void beforeChildrenChange(PsiTreeChangeEvent event) { }
  @Override public void beforePropertyChange(PsiTreeChangeEvent event) { }
  @Override public void childAdded(PsiTreeChangeEvent event) { }
  @Override public void childRemoved(PsiTreeChangeEvent event) { }
  @Override public void childReplaced(PsiTreeChangeEvent event) { }
  @Override public void childrenChanged(PsiTreeChangeEvent event) { }
  @Override public void childMoved(PsiTreeChangeEvent event) { }
  @Override public void propertyChanged(PsiTreeChangeEvent event) { }
}
