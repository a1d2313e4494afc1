// Stand-in for the C-family engine: a block literal (`^(int x) { ... }`), a callable expression.
package com.jetbrains.cidr.lang.psi;

public interface OCBlockExpression extends OCExpression, OCCallable<com.jetbrains.cidr.lang.symbols.OCSymbol> {
}
