// Stand-in for the C-family engine: a symbol of another language (Swift) as the C-family code sees it.
package com.jetbrains.cidr.lang.symbols;

public interface OCForeignSymbol extends OCSymbol {
}
