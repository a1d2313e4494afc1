package com.jetbrains.swift.symbols;

/**
 * A type that stands for others until substituted: a generic parameter or an associated type.
 */
public interface SwiftGenericSymbol extends SwiftTypeSymbol, SwiftImplicitlyAccessible {
}
