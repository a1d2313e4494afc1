/*
 * A call expression that is both an expression and a call resolving to any symbol. It always has a
 * callee expression, and its argument list narrows to the parenthesized form.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCallExpression extends SwiftExpression, SwiftCall<SwiftSymbol>, SwiftReferenceElement<SwiftSymbol>
{

  @NotNull
  SwiftExpression getExpression();

  @NotNull
  @Override
  List<SwiftTrailingClosureArgument> getTrailingClosureArgumentList();

  @Nullable
  @Override
  SwiftParenthesizedArgumentList getArgumentList();

  @Nullable
  @Override
  SwiftClosureExpression getTailClosure();
}
