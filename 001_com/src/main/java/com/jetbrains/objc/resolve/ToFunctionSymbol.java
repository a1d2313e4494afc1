package com.jetbrains.objc.resolve;

import com.intellij.util.Function;
import com.jetbrains.objc.symbols.OCFunctionSymbol;
import com.jetbrains.objc.symbols.OCSymbol;

/**
 * Unchecked cast: anything other than an OCFunctionSymbol throws ClassCastException.
 */
final class ToFunctionSymbol implements Function<OCSymbol, OCFunctionSymbol> {
  @Override
  public OCFunctionSymbol fun(OCSymbol ocSymbol) {
    return (OCFunctionSymbol)ocSymbol;
  }
}
