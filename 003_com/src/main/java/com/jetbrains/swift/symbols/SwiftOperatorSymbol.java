package com.jetbrains.swift.symbols;

import org.jetbrains.annotations.Nullable;

/**
 * An operator declaration ({@code infix operator <>: AdditionPrecedence}); the declaration kind tells prefix, postfix
 * or infix.
 */
public interface SwiftOperatorSymbol extends SwiftSymbol {
  /**
   * The precedence of an infix operator, from its precedence group; null where the group does not resolve or the
   * operator is not infix.
   */
  @Nullable
  SwiftOperatorPrecedence getPrecedence();
}
