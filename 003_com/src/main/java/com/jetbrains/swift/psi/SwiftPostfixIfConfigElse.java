/*
 * The else branch of a postfix if-config expression, holding nullable conditionally not compiled
 * code and a nullable expression.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftPostfixIfConfigElse extends SwiftPsiElement {
  @Nullable SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();

  @Nullable SwiftExpression getExpression();
}
