// Stand-in for the C-family engine: an element that names a symbol.
package com.jetbrains.cidr.lang.psi;


public interface OCSymbolNameOwner extends OCElement {
  /** The name of the symbol this element declares or names; null when it has none. */
  String getSymbolName();
}
