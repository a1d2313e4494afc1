// Stand-in for the C-family engine: a reference of C-family code to a symbol (Swift references are ones too).
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCReference<T> extends OCResolvesToSymbol<T> {
  /** Points the reference at the symbol (a rename of the reference); the element after the change. */
  default PsiElement bindToSymbol(OCSymbol symbol) {
    return this;
  }
}
