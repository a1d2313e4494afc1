/*
 * Expression that refers to an operator through a required operator sign.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftOperatorReferenceExpression extends SwiftExpression {
  @NotNull
  SwiftOperatorSign getOperatorSign();
}
