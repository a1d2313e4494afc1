/*
 * Named operator declaration statement producing a SwiftOperatorSymbol. It exposes the operator
 * kind and sign and an optional precedence group name. Its assignment, associativity and
 * precedence clauses are non-null lists that may be empty.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftOperatorSymbol;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftOperatorDeclaration extends SwiftStatement, SwiftNamedElement, SwiftSymbolDeclarator<SwiftOperatorSymbol>, SwiftDeclarationOwner {
  @NotNull
  List<SwiftAssignmentClause> getAssignmentClauseList();

  @NotNull
  List<SwiftAssociativityClause> getAssociativityClauseList();

  @Nullable
  SwiftOperatorKind getOperatorKind();

  @Nullable
  SwiftOperatorSign getOperatorSign();

  @NotNull
  List<SwiftPrecedenceClause> getPrecedenceClauseList();

  @Nullable
  SwiftPrecedenceGroupName getPrecedenceGroupName();
}
