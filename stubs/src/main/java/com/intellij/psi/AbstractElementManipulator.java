// Stand-in for the IDE platform: base of element manipulators (the whole text is the value unless overridden).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public abstract class AbstractElementManipulator<T extends PsiElement> implements ElementManipulator<T> {
  @Override
  public T handleContentChange(T element, String newContent) {
    return handleContentChange(element, getRangeInElement(element), newContent);
  }

  @Override
  public TextRange getRangeInElement(T element) {
    String text = element.getText();
    return new TextRange(0, text == null ? 0 : text.length());
  }
}
