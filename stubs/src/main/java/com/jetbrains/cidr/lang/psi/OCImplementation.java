// Stand-in for the C-family engine: an Objective-C @implementation block.
package com.jetbrains.cidr.lang.psi;

public interface OCImplementation extends OCClassDeclaration {
  @Override
  com.jetbrains.cidr.lang.symbols.objc.OCImplementationSymbol getSymbol();
}
