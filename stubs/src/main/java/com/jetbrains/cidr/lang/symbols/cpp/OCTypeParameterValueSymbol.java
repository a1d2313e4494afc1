// Stand-in for the C-family engine: a non-type template parameter (`template<int N>`), a value its substitution gives.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCTypeParameterSymbol;

public interface OCTypeParameterValueSymbol extends OCDeclaratorSymbol, OCTypeParameterSymbol {
}
