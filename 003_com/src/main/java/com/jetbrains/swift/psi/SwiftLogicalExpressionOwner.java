/*
 * Contract for elements that always resolve to a non-null logical expression for logical analysis.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;

import org.jetbrains.annotations.NotNull;

public interface SwiftLogicalExpressionOwner {

  @NotNull
  SwiftLogicalExpression resolveLogicalExpression();
}
