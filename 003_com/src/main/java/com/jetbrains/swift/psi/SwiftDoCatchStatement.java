/*
 * A do-catch statement with an optional code block and a non-null list of catch clauses.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftDoCatchStatement extends SwiftStatement {

  @NotNull
  List<SwiftCatchClause> getCatchClauseList();
  /**
   * Queried on its own, apart from the clause list, to tell whether a default catch clause is
   * present.
   */
  boolean hasDefaultCatchClause();

  @Nullable
  SwiftCodeBlock getCodeBlock();
}
