/*
 * A binary operator with a question sign that is never null, whose containing logical expression
 * resolves as a ternary.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.codeinsight.resolve.logical.SwiftLogicalTernaryExpression;

import org.jetbrains.annotations.NotNull;

public interface SwiftQuestionOperator extends SwiftBinaryOperator {
  @NotNull SwiftQuestionSign getQuestionSign();
  @Override
  @NotNull SwiftLogicalTernaryExpression resolveContainingLogicalExpression();
}
