// Stand-in for the C-family engine: a symbol whose (Swift) name is worked out on first request.
package com.jetbrains.cidr.lang.symbols;

public interface OCLazyNamedSymbol extends OCSymbol {
}
