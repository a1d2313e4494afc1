package com.jetbrains.swift.symbols;

/**
 * An enum case with associated values ({@code case point(x: Int, y: Int)}): called like an initializer.
 */
public interface SwiftTaggedEnumCaseSymbol extends SwiftEnumCaseSymbol, SwiftCallableSymbol {
}
