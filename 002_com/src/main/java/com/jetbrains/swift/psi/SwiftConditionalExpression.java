/*
 * Expression with a non-null condition and question operator; the then branch, else branch and
 * colon operator are nullable, so each must be checked.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftConditionalExpression extends SwiftExpression {
  @Nullable SwiftColonOperator getColonOperator();
  @NotNull SwiftQuestionOperator getQuestionOperator();
  @NotNull SwiftExpression getCondition();
  @Nullable SwiftExpression getThenBranch();
  @Nullable SwiftExpression getElseBranch();
}
