// Stand-in for the C-family engine: an element that resolves to a symbol.
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCResolvesToSymbol<T extends OCSymbol> extends OCElement {
  /** The symbol the element resolves to, or null. */
  T resolveToSymbol();
}
