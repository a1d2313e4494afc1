/*
 * Guard branch statement exposing its condition clause and two code blocks, each of which may be
 * null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftGuardStatement extends SwiftBranchStatement, SwiftConditionClauseOwner {

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftConditionClause getConditionClause();

  @Nullable
  SwiftCodeBlock getElseBlock();

}
