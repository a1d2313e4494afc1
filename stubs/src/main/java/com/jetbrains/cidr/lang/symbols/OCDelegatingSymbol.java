// Stand-in for the C-family engine: a symbol that stands for another one (the Swift view of a C-family declaration).
package com.jetbrains.cidr.lang.symbols;

public interface OCDelegatingSymbol {
}
