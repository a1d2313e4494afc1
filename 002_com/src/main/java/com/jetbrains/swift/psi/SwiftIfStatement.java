/*
 * If statement whose condition clause, body and else clause may each be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftIfStatement extends SwiftBranchStatement {

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftConditionClause getConditionClause();

  @Nullable
  SwiftElseClause getElseClause();
}
