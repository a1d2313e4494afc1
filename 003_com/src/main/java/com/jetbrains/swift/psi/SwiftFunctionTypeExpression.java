/*
 * Function-type expression with optional attributes, a required function type element and a
 * precedence.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftOperatorPrecedence;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionTypeExpression extends SwiftExpression {
  @Nullable
  SwiftAttributes getAttributes();
  @NotNull
  SwiftFunctionTypeElement getFunctionTypeElement();

  /**
   * Declared non-null, so callers comparing how operators bind need no null check here.
   */
  @NotNull
  SwiftOperatorPrecedence getPrecedence();
}
