// Stand-in for the C-family engine: an Objective-C class declaration.
package com.jetbrains.cidr.lang.psi;


public interface OCClassDeclaration extends OCClassDeclarationBase {
  /** The class's name. */
  String getName();

  /** The class's type (the class with its interface). */
  default com.jetbrains.cidr.lang.types.OCObjectType getType() {
    com.jetbrains.cidr.lang.symbols.objc.OCClassSymbol symbol = getSymbol();
    return new com.jetbrains.cidr.lang.types.OCObjectType(getName(), symbol instanceof com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol
                                                                      ? (com.jetbrains.cidr.lang.symbols.objc.OCInterfaceSymbol)symbol : null);
  }
}
