/*
 * A tuple parameter item built directly from a symbol.
 */
package com.jetbrains.swift.psi.impl.types

import com.jetbrains.swift.symbols.SwiftSymbol

class SwiftTupleParameterItem(symbol: SwiftSymbol): SwiftFunctionDomainTypeImpl.SymbolParameterItemImpl(symbol)
