// Stand-in for the C-family engine: a type parameter (template or generic) symbol.
package com.jetbrains.cidr.lang.symbols;

public interface OCTypeParameterSymbol extends OCSymbol {
}
