package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftForStatement extends SwiftLoopStatement {

  @Nullable
  SwiftCodeBlock getCodeBlock();

  /**
   * Typed as SwiftPsiElement rather than SwiftExpression, so callers must check its kind.
   */
  @Nullable
  SwiftPsiElement getInitialization();

  @Nullable
  SwiftExpression getCondition();

  /**
   * Expression which does something on each iteration of the loop
   * (ex. index++, value *= 2, etc.)
   */
  @Nullable
  SwiftExpression getUpdate();
}
