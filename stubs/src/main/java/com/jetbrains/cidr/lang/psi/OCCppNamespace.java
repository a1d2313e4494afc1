// Stand-in for the C-family engine: a C++ `namespace name { ... }` block.
package com.jetbrains.cidr.lang.psi;

public interface OCCppNamespace extends OCSymbolDeclarator<com.jetbrains.cidr.lang.symbols.OCSymbol> {
  /** The namespace's name. */
  String getName();
}
