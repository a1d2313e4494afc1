/*
 * A for-in loop that owns declarations. It exposes its pattern, iterated expression, where clause,
 * body and optional try and await parts, each of which may be null.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftForInStatement extends SwiftLoopStatement, SwiftDeclarationOwner {

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftPattern getPattern();

  @Nullable
  SwiftTryOperator getTryOperator();

  @Nullable
  SwiftWhereClause getWhereClause();

  @Nullable
  SwiftExpression getIteratedExpression();

  @Nullable
  SwiftTryOperator getTry();
  @Nullable
  PsiElement getAwait();
  boolean isAsync();
  /**
   * Unlike getTry, this is declared non-null, so callers can use its result directly.
   */
  @NotNull
  PsiElement addTry();
}
