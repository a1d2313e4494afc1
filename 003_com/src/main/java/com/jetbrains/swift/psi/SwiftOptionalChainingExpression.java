/*
 * Optional-chaining expression around a non-null inner expression.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftOptionalChainingExpression extends SwiftExpression {

  @NotNull
  SwiftExpression getExpression();
}
