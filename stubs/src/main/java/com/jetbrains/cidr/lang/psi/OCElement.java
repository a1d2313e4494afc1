// Stand-in for the C-family engine: an element of a C-family source tree.
package com.jetbrains.cidr.lang.psi;


public interface OCElement extends com.intellij.psi.PsiElement {

  /** An element without text (a placeholder of the parser). */
  default boolean isEmpty() {
    return getTextLength() == 0;
  }

  /** The element's text with its macro calls as written. */
  default String getTextWithMacros() {
    return getText();
  }

  /** The element's range with its macro calls as written. */
  default com.intellij.openapi.util.TextRange getRangeWithMacros() {
    return getTextRange();
  }
}
