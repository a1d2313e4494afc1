/*
 * Expression that owns statements and control flow, with a nullable signature and non-null
 * statement and if-directive lists.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.processor.SwiftSymbolProcessor;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftClosureExpression extends SwiftExpression, SwiftStatementOwner, SwiftControlFlowOwner {
  @Nullable SwiftClosureSignature getClosureSignature();
  @NotNull List<SwiftIfDirective> getIfDirectiveList();
  @NotNull List<SwiftStatement> getStatementList();

  @Override
  List<SwiftStatement> getStatements();

  @Override
  boolean isThrowing();
  /**
   * The count of parameters is a plain int; processAnonymousParameters feeds anonymous parameters
   * to a SwiftSymbolProcessor and reports the outcome as a boolean.
   */
  int getAmountOfParameters();
  boolean processAnonymousParameters(SwiftSymbolProcessor processor);
}
