/*
 * An is operator acting as a binary operator with a required sign; its containing logical
 * expression is narrowed to the is form.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalIsExpression;

import org.jetbrains.annotations.NotNull;

public interface SwiftIsOperator extends SwiftBinaryOperator {

  @NotNull
  SwiftIsSign getIsSign();

  @Override
  @NotNull
  SwiftLogicalIsExpression resolveContainingLogicalExpression();
}
