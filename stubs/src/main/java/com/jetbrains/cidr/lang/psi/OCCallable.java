// Stand-in for the C-family engine: a declaration of something callable (a C function or an Objective-C method).
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCCallable<T extends OCSymbol> extends OCSymbolDeclarator<T> {
  /** The callable's name (its symbol's), or null. */
  default String getName() {
    T symbol = getSymbol();
    return symbol == null ? null : symbol.getName();
  }
}
