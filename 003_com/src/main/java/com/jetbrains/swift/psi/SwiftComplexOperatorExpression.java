/*
 * An operator expression that always resolves to a non-null logical expression for further
 * analysis.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;

import org.jetbrains.annotations.NotNull;

public interface SwiftComplexOperatorExpression extends SwiftExpression, SwiftOperatorExpression {

  @NotNull
  SwiftLogicalExpression resolveLogicalExpression();
}
