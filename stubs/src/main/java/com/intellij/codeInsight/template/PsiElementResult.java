// Stand-in for the IDE platform: a template variable value that is an element (its text).
package com.intellij.codeInsight.template;

import com.intellij.psi.PsiElement;

public class PsiElementResult implements Result {
  private final PsiElement element;

  public PsiElementResult(PsiElement element) {
    this.element = element;
  }

  public PsiElement getElement() { return element; }
  @Override public boolean equalsToText(String text, PsiElement context) { return element != null && text.equals(element.getText()); }
  @Override public String toString() { return element == null ? "" : element.getText(); }
}
