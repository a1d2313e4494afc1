// Stand-in for the C-family engine: a struct, union, enum or C++ class declaration in C-family code.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.cpp.OCStructSymbol;

public interface OCStruct extends OCSymbolDeclarator<OCStructSymbol>, com.intellij.psi.NavigatablePsiElement {
  /** The symbol the declaration builds; null when none was built. */
  OCStructSymbol getSymbol();

  /** The declaration's head: up to its opening brace (the whole declaration without one). */
  default com.intellij.openapi.util.TextRange getHeaderRange() {
    int brace = getText().indexOf('{');
    com.intellij.openapi.util.TextRange range = getTextRange();
    return brace < 0 ? range : new com.intellij.openapi.util.TextRange(range.getStartOffset(), range.getStartOffset() + brace + 1);
  }

  /** Where member functions go: after the opening brace. */
  default int getFunctionsStartOffset() {
    return getHeaderRange().getEndOffset();
  }

  /** The visibility of members before any label: private in a `class`, public in a `struct` or `union`. */
  default com.jetbrains.cidr.lang.symbols.OCVisibility getDefaultVisibility() {
    return getText().trim().startsWith("class") ? com.jetbrains.cidr.lang.symbols.OCVisibility.PRIVATE : com.jetbrains.cidr.lang.symbols.OCVisibility.PUBLIC;
  }
}
