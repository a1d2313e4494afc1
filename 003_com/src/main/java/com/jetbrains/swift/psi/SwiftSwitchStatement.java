/*
 * Branch statement with a nullable subject expression and a non-null list of switch cases.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSwitchStatement extends SwiftBranchStatement {
  @Nullable
  SwiftExpression getExpression();

  @NotNull
  List<SwiftSwitchCase> getSwitchCaseList();
}
