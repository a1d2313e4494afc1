/*
 * Line-control statement that gives its expressions as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftLineControlStatement extends SwiftStatement {
  @NotNull
  List<SwiftExpression> getExpressionList();
}
