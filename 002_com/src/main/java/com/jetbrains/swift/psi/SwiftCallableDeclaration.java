/*
 * Statement for declarations with parameter clauses and an optional function result, generic over
 * the SwiftCallableSymbol they declare.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftCallableSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCallableDeclaration <T extends SwiftCallableSymbol> extends SwiftStatement, SwiftNamedMemberDeclaration<T>, SwiftDeclarationOwner,
                                                                                 SwiftAttributesHolder, SwiftControlFlowOwner {
  /**
   * A non-null list rather than a single clause, so several parameter clauses can be exposed.
   */
  @NotNull List<SwiftParameterClause> getParameterClauseList();
  @Nullable SwiftFunctionResult getFunctionResult();
}
