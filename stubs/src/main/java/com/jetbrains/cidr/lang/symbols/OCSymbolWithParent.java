// Stand-in for the C-family engine: a symbol that is a member of another (a method of a class).
package com.jetbrains.cidr.lang.symbols;

public interface OCSymbolWithParent extends OCSymbol {
}
