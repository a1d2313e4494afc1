package com.jetbrains.swift.symbols;

/**
 * A variable whose writability is known from its declaration ({@code let}, get-only, private(set), ...).
 */
public interface SwiftSettableVariableSymbol extends SwiftVariableSymbol, SwiftSettableSymbol {
}
