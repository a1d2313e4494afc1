package com.jetbrains.swift.symbols;

/**
 * A symbol that may be assigned through: a variable, property or subscript.
 */
public interface SwiftSettableSymbol extends SwiftSymbol {
  /**
   * No setter is reachable: a {@code let}, a get-only computed property or subscript.
   */
  boolean isReadOnly();

  /**
   * The same answer where it can be had from the symbol alone, without resolving anything (for the Objective-C side).
   */
  default boolean isReadOnlyNoResolve() {
    return isReadOnly();
  }

  default boolean isMutable() {
    return !isReadOnly();
  }
}
