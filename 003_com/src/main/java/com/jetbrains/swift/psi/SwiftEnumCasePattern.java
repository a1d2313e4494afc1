/*
 * Enum case pattern made of a reference, an expression and an argument tuple pattern, each
 * possibly null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.Nullable;

public interface SwiftEnumCasePattern extends SwiftPattern {

  @Nullable
  SwiftReferenceElement<SwiftSymbol> getReferenceElement();

  @Nullable
  SwiftExpression getExpression();

  /**
   * Nullable like the other two getters, so callers must check each result before use.
   */
  @Nullable
  SwiftTuplePattern getArgumentPattern();
}
