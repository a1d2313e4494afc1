// Stand-in for the C-family engine: a function declaration without a body (PSI; only its symbol and file are asked).
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCFunctionPredefinition extends com.intellij.psi.PsiElement {
  OCSymbol getSymbol();

  OCFile getContainingOCFile();
}
