/*
 * A symbol resolution result for a callable that also reports the type conversions its match
 * involved, as a conversion cost.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.jetbrains.swift.psi.impl.types.substitution.SwiftConversionCost;
import com.jetbrains.swift.symbols.SwiftSymbol;

public interface SwiftCallableSymbolResult<S extends SwiftSymbol> extends SwiftSymbolResult<S> {
  SwiftConversionCost getTypeConversions();
}
