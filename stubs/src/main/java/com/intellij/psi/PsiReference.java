// Stand-in for the IDE platform: a reference from one element to the element it names.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.IncorrectOperationException;

public interface PsiReference {
  PsiReference[] EMPTY_ARRAY = new PsiReference[0];

  PsiElement getElement();

  PsiElement resolve();

  /** Where the reference lies in its element's text (element coordinates); the whole element unless overridden. */
  default TextRange getRangeInElement() {
    String text = getElement().getText();
    return new TextRange(0, text == null ? 0 : text.length());
  }

  default String getCanonicalText() { return getElement().getText(); }

  default PsiElement handleElementRename(String newElementName) throws IncorrectOperationException {
    throw new IncorrectOperationException("Rename is not supported by " + getClass().getName());
  }

  default PsiElement bindToElement(PsiElement element) throws IncorrectOperationException {
    throw new IncorrectOperationException("Binding is not supported by " + getClass().getName());
  }

  default boolean isReferenceTo(PsiElement element) {
    PsiElement target = resolve();
    return target != null && target.equals(element);
  }

  default Object[] getVariants() { return new Object[0]; }

  default boolean isSoft() { return false; }
}
