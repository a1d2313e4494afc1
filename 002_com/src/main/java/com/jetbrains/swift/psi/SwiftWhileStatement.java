/*
 * While loop whose condition clause and body may each be missing from the tree.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftWhileStatement extends SwiftLoopStatement {

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftConditionClause getConditionClause();

}
