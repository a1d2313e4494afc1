/*
 * An if statement with an optional condition clause, body and else clause; the else clause may
 * carry a nested if statement.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftIfStatement extends SwiftBranchStatement, SwiftConditionClauseOwner {

  @Nullable
  @Override
  SwiftConditionClause getConditionClause();

  @Nullable
  SwiftElseClause getElseClause();

  @Nullable
  SwiftCodeBlock getCodeBlock();
}
