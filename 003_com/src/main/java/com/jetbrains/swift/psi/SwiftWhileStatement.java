/*
 * Loop statement guarded by a condition clause, with a body block, and either of them may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftWhileStatement extends SwiftLoopStatement, SwiftConditionClauseOwner {
  @Override
  @Nullable
  SwiftConditionClause getConditionClause();

  @Nullable
  SwiftCodeBlock getCodeBlock();
}
