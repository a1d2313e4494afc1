/*
 * Predicate that accepts only symbols of kind PROTOCOL; NotProtocolFilter accepts exactly the
 * rest.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind

internal object ProtocolFilter : (OCSymbol<*>) -> Boolean {
    override operator fun invoke(symbol: OCSymbol<*>): Boolean {
        return symbol.kind == OCSymbolKind.PROTOCOL
    }
}
