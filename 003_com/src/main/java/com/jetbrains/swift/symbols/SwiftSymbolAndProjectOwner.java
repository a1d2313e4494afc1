package com.jetbrains.swift.symbols;

import org.jetbrains.annotations.NotNull;

/**
 * Something that holds a symbol together with its project (navigation items, virtual PSI holders).
 */
public interface SwiftSymbolAndProjectOwner extends SwiftProjectOwner {
  @NotNull SwiftSymbol getSymbol();
}
