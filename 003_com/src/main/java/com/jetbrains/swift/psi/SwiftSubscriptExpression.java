/*
 * Subscript expression that is both a call and a reference to SwiftSubscriptSymbol, so it gets
 * SwiftReferenceElement's resolve defaults. Its arguments form a bracket argument list, and its
 * invoked expression is non-null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftSubscriptExpression extends SwiftExpression,
                                                 SwiftCall<SwiftSubscriptSymbol>,
                                                 SwiftReferenceElement<SwiftSubscriptSymbol> {
  @Override
  @NotNull
  List<SwiftTrailingClosureArgument> getTrailingClosureArgumentList();

  @Override
  @NotNull
  SwiftBracketArgumentList getArgumentList();

  @Override
  @NotNull
  SwiftExpression getInvokedExpression();
}
