/*
 * Interpolation expression that is also a call typed by SwiftSymbol, with a required parenthesized
 * argument list.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;

public interface SwiftInterpolationExpression extends SwiftExpression, SwiftCall<SwiftSymbol> {
  @NotNull
  SwiftParenthesizedArgumentList getArgumentList();
}
