package com.jetbrains.swift.symbols;

/**
 * A struct declaration.
 */
public interface SwiftStructSymbol extends SwiftTypeSymbol {
}
