// Stand-in for the C-family engine: an element that resolves to a symbol.
package com.jetbrains.cidr.lang.psi;


// T is left unbounded: Swift references resolve to Swift symbols, which the code keeps apart from OCSymbol.
public interface OCResolvesToSymbol<T> extends OCElement {
  /** The symbol the element resolves to, or null. */
  T resolveToSymbol();
}
