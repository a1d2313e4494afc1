// Stand-in for the C-family engine: a class-like declaration (interface, protocol, category; the Swift class and protocol declarations are ones too).
package com.jetbrains.cidr.lang.psi;


public interface OCClassDeclarationBase extends OCSymbolDeclarator<com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol> {
  /** The declared name. */
  String getName();
}
