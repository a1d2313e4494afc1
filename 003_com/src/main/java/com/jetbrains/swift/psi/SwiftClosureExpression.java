/*
 * A closure expression with an optional signature and a parameter count, which owns its statements
 * and control flow. processAnonymousParameters passes anonymous parameters, chosen by an index, to
 * a symbol processor and returns a boolean.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftClosureExpression
  extends SwiftExpression, SwiftStatementOwner, SwiftControlFlowOwner, SwiftAsyncThrowsClauseOwner {

  @Nullable
  SwiftClosureSignature getClosureSignature();

  int getAmountOfParameters();

  boolean processAnonymousParameters(@NotNull SwiftSymbolProcessor consumer, int parameterIndex);
}
