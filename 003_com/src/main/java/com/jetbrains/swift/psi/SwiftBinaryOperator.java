/*
 * An operator between two operands. It exposes its sign, resolves to an operator symbol or null,
 * and reports a precedence that may be null. It also finds the logical expression it belongs to,
 * which is never null. Its sign can be replaced with another sign of the same precedence, and the
 * new sign is returned.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalExpression;
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence;
import com.jetbrains.swift.symbols.SwiftOperatorSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftBinaryOperator extends SwiftPsiElement {

  @NotNull
  SwiftOperatorSign getOperatorSign();

  @Nullable
  SwiftOperatorSymbol resolveOperator();

  @NotNull
  SwiftLogicalExpression resolveContainingLogicalExpression();

  @Nullable
  SwiftOperatorPrecedence getPrecedence();

  @NotNull
  SwiftOperatorSign setSamePrecedenceOperator(@NotNull SwiftOperatorSign operator);
}
