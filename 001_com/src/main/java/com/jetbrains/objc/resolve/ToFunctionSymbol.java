/*
 * Casts each symbol to a function symbol when building an OCFunctionGroupSymbol. A non-function
 * symbol throws ClassCastException.
 */
package com.jetbrains.objc.resolve;

import com.intellij.util.Function;
import com.jetbrains.cidr.lang.symbols.cpp.OCFunctionSymbol;
import com.jetbrains.cidr.lang.symbols.OCSymbol;

final class ToFunctionSymbol implements Function<OCSymbol, OCFunctionSymbol> {
  @Override
  public OCFunctionSymbol fun(OCSymbol ocSymbol) {
    return (OCFunctionSymbol)ocSymbol;
  }
}
