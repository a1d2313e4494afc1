package com.jetbrains.swift.symbols;

/**
 * A {@code deinit} of a class.
 */
public interface SwiftDeinitializerSymbol extends SwiftCallableSymbol {
}
