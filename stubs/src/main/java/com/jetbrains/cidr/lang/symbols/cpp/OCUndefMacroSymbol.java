// Stand-in for the C-family engine: an #undef of a macro.
package com.jetbrains.cidr.lang.symbols.cpp;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCUndefMacroSymbol extends OCSymbol {
}
