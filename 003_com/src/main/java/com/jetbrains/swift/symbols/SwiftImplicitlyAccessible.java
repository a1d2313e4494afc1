package com.jetbrains.swift.symbols;

/**
 * Marker for symbols that can be accessed without qualification.
 */
public interface SwiftImplicitlyAccessible extends SwiftSymbol {
}
