package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTrailingClosureArgument extends SwiftArgument {
  @Override
  @Nullable
  default PsiElement getNameIdentifier() {
    // Delegates to the _2 variant, which exposes the narrower SwiftArgumentName type.
    return getNameIdentifier_2();
  }

  @Override
  @Nullable
  SwiftArgumentName getNameIdentifier_2();

  int getTrailingClosureIndex();

  @Override
  @NotNull
  default SwiftExpression getExpression() {
    // Delegates to the _2 variant, so this expression is always a SwiftClosureExpression.
    return getExpression_2();
  }

  @NotNull
  SwiftClosureExpression getExpression_2();
}
