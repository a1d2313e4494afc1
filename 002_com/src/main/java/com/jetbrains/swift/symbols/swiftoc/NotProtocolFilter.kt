/*
 * Predicate that accepts every symbol whose kind is not PROTOCOL, the exact complement of
 * ProtocolFilter.
 */
package com.jetbrains.swift.symbols.swiftoc

import com.jetbrains.cidr.lang.symbols.OCSymbol
import com.jetbrains.cidr.lang.symbols.OCSymbolKind

internal object NotProtocolFilter : (OCSymbol<*>) -> Boolean {
    override operator fun invoke(symbol: OCSymbol<*>): Boolean {
        return symbol.kind != OCSymbolKind.PROTOCOL
    }
}
