// Stand-in for the C-family engine: an element of a C-family source tree.
package com.jetbrains.cidr.lang.psi;


public interface OCElement extends com.intellij.psi.PsiElement {
  /** The element's range with the macro calls it spans (no macros are expanded here: its text range). */
  default com.intellij.openapi.util.TextRange getRangeWithMacros() {
    return getTextRange();
  }
}
