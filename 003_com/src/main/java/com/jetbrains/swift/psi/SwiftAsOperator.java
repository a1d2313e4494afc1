/*
 * A binary operator whose sign is an as sign, and whose containing logical expression resolves to
 * the narrower as expression.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalAsExpression;

import org.jetbrains.annotations.NotNull;

public interface SwiftAsOperator extends SwiftBinaryOperator {

  @NotNull
  SwiftAsSign getAsSign();

  @NotNull
  @Override
  SwiftLogicalAsExpression resolveContainingLogicalExpression();
}
