// Stand-in for the C-family engine: a struct, union, enum or C++ class declaration in C-family code.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

public interface OCStruct extends OCElement, com.intellij.psi.NavigatablePsiElement {
  /** The symbol the declaration builds; null when none was built. */
  OCStructSymbol getSymbol();
}
