/*
 * Call sites generic over the symbol type T that resolution yields: an invoked expression, an
 * optional argument list and tail closure, and index-based resolution.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult;
import com.jetbrains.swift.psi.types.SwiftTupleType;
import com.jetbrains.swift.symbols.SwiftSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCall <T extends SwiftSymbol> extends SwiftPsiElement {
  @NotNull
  SwiftTupleType getArgumentType(int index, boolean inferBySignature);
  @Nullable
  SwiftArgumentList getArgumentList();
  @Nullable
  SwiftClosureExpression getTailClosure();
  /**
   * Like getArgumentType, it takes an index and an inferBySignature flag; the list is non-null, so
   * callers need no null check.
   */
  @NotNull
  List<? extends SwiftSymbolResult<? extends T>> multiResolve(int index, boolean inferBySignature);
  @NotNull
  SwiftExpression getInvokedExpression();
}
