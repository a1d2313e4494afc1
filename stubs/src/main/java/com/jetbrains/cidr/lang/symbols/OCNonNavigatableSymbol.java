// Stand-in for the C-family engine: a symbol that navigation does not offer as a target of its own.
package com.jetbrains.cidr.lang.symbols;

public interface OCNonNavigatableSymbol extends OCSymbol {
}
