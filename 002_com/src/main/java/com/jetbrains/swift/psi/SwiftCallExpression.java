/*
 * Binds SwiftCall to SwiftSymbol for call expressions that are also reference elements, and
 * narrows the argument list type.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCallExpression extends SwiftExpression, SwiftCall<SwiftSymbol>, SwiftReferenceElement<SwiftSymbol> {
  /**
   * Overrides the nullable SwiftArgumentList of SwiftCall with SwiftParenthesizedArgumentList, so
   * callers get the subtype without a cast.
   */
  @Override
  @Nullable
  SwiftParenthesizedArgumentList getArgumentList();
  @Override
  @Nullable
  SwiftClosureExpression getTailClosure();
  @Override
  @NotNull
  List<? extends SwiftSymbolResult<? extends SwiftSymbol>> multiResolve(int index, boolean inferBySignature);
  @Override
  @NotNull
  SwiftExpression getInvokedExpression();
}
