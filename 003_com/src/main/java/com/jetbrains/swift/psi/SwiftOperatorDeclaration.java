/*
 * An operator declaration: a named statement that declares a SwiftOperatorSymbol and owns
 * declarations. The getters for assignment, associativity and precedence clauses and for
 * designated protocols return non-null lists, while the operator sign and the precedence group
 * name may be null.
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
  SwiftOperatorSign getOperatorSign();

  @NotNull
  List<SwiftPrecedenceClause> getPrecedenceClauseList();

  @Nullable
  SwiftPrecedenceGroupName getPrecedenceGroupName();

  /**
   * The designated protocols are returned as type elements in a list that is never null.
   */
  @NotNull
  List<SwiftTypeElement> getDesignatedProtocols();
}
