// Stand-in for the IDE platform: changes the value text of an element (e.g. a string literal's content).
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;

public interface ElementManipulator<T extends PsiElement> {
  /** Replaces the text in range (element coordinates) by newContent; returns the changed (possibly new) element. */
  T handleContentChange(T element, TextRange range, String newContent);

  T handleContentChange(T element, String newContent);

  /** Where the element's value text lies, in element coordinates. */
  TextRange getRangeInElement(T element);
}
