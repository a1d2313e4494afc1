// Stand-in for the C-family engine: a C function declaration or definition.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;

public interface OCFunctionDeclaration extends OCCallable<OCFunctionSymbol>, OCDeclaration {
  /** The declarator of the function's name (with its attributes). */
  default OCDeclarator getDeclarator() {
    return com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, OCDeclarator.class);
  }
}
