/*
 * An else-if branch of a postfix if-config expression, whose not-compiled code, directive
 * condition and expression may each be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftPostfixIfConfigElseIf extends SwiftPsiElement {
  @Nullable SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();

  @Nullable SwiftDirectiveCondition getDirectiveCondition();

  @Nullable SwiftExpression getExpression();
}
