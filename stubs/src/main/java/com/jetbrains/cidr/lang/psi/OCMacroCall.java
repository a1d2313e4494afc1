// Stand-in for the C-family engine: a call of a preprocessor macro (`NAME(arguments)`) in C-family code.
package com.jetbrains.cidr.lang.psi;

import com.intellij.psi.PsiElement;

public interface OCMacroCall extends OCElement {
  /** The macro's name as written in the call. */
  OCReferenceElement getMacroReferenceElement();

  default java.util.List<OCMacroCallArgument> getArguments() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, OCMacroCallArgument.class);
  }

  /** The first leaf of the macro's substitution, or null (no substitutions are made here). */
  default com.intellij.psi.PsiElement getFirstExpansionLeaf() {
    return null;
  }
}
