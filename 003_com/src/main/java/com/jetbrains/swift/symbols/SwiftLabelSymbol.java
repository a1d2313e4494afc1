package com.jetbrains.swift.symbols;

/**
 * The label of a labeled statement ({@code outer: for ...}), the target of {@code break outer}.
 */
public interface SwiftLabelSymbol extends SwiftSymbol {
}
