// Stand-in for the C-family engine: a call of a preprocessor macro (`NAME(arguments)`) in C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;

public interface OCMacroCall extends OCElement {
  /** The macro's name as written in the call. */
  OCReferenceElement getMacroReferenceElement();

  /** The call's text as written. */
  default String getTextWithMacros() {
    return getText();
  }
}
