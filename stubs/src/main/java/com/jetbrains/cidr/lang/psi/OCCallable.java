// Stand-in for the C-family engine: a declaration of something callable (a C function or an Objective-C method).
package com.jetbrains.cidr.lang.psi;

import com.jetbrains.cidr.lang.symbols.OCSymbol;

public interface OCCallable<T extends OCSymbol> extends OCSymbolDeclarator<T> {
}
