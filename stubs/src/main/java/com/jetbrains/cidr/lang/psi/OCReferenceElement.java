// Stand-in for the C-family engine: a name that refers to a declaration in C-family code.
package com.jetbrains.cidr.lang.psi;

public interface OCReferenceElement extends OCElement {
  /** The name written. */
  default String getName() {
    return getText();
  }

  /** The reference's text as written. */
  default String getCanonicalText() {
    return getName();
  }

  /** The symbol the name refers to; null here (no C-family resolve). */
  default com.jetbrains.cidr.lang.symbols.OCSymbol resolveToSymbol() {
    return null;
  }

  default com.jetbrains.cidr.lang.symbols.OCSymbol resolveToSymbol(Object qualifierType, com.intellij.psi.PsiElement place,
                                                                   com.jetbrains.cidr.lang.symbols.OCSymbolReference.SymbolFilter filter,
                                                                   com.jetbrains.cidr.lang.symbols.OCResolveContext context, Object evaluator) {
    return resolveToSymbol();
  }
}
