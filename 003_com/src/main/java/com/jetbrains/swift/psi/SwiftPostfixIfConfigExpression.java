/*
 * A postfix if-config expression: a qualifier that is never null, then a first branch with a
 * nullable condition, expression and not-compiled code. A non-null list of else-if clauses and an
 * optional else clause follow. Both the active and the effective active expression may be null.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftPostfixIfConfigExpression extends SwiftExpression {
  @Nullable SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode();

  @Nullable SwiftDirectiveCondition getDirectiveCondition();

  @Nullable SwiftExpression getExpression();

  @Nullable SwiftExpression getActiveExpression();

  @Nullable SwiftExpression getEffectiveActiveExpression();

  @NotNull SwiftExpression getQualifier();

  @NotNull
  List<SwiftPostfixIfConfigElseIf> getElseIfClauses();

  @Nullable SwiftPostfixIfConfigElse getElseClause();
}
