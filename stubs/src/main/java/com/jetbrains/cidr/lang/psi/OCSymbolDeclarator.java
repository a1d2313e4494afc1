// Stand-in for the C-family engine: an element that declares a symbol of the engine's symbol tables.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCSymbolDeclarator <T extends OCSymbol> extends OCElement {
  /** The symbol the element declares, or null. */
  T getSymbol();
}
