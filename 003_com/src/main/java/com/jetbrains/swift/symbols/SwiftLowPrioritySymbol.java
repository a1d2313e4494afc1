package com.jetbrains.swift.symbols;

/**
 * Marker: a symbol that loses against any other candidate of the same signature when resolving (e.g. synthesized members).
 */
public interface SwiftLowPrioritySymbol {
}
