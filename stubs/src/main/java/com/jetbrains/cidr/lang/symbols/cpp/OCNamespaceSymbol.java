// Stand-in for the C-family engine: a C++ namespace.
package com.jetbrains.cidr.lang.symbols.cpp;

public interface OCNamespaceSymbol extends OCSymbolWithQualifiedName {
}
