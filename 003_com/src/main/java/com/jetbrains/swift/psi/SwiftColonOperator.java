/*
 * A colon sign that acts as a binary operator. The override narrows its resolved containing
 * logical expression to the ternary form.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalTernaryExpression;

import org.jetbrains.annotations.NotNull;

public interface SwiftColonOperator extends SwiftBinaryOperator {
  
  @NotNull
  SwiftColonSign getColonSign();

  @Override
  @NotNull
  SwiftLogicalTernaryExpression resolveContainingLogicalExpression();
}
