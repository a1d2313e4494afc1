package com.jetbrains.swift.symbols.variable;

/**
 * Variable symbol that also reports an effective offset; there is no default, so every
 * implementation must supply it.
 */
public interface SwiftLocalVariableSymbol extends SwiftVariableSymbol {

  int getEffectiveOffset();

}
