/*
 * An initializer clause around an optional expression. setExpression takes a required expression
 * and returns a non-null one.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftInitializer extends SwiftPsiElement {

  @Nullable
  SwiftExpression getExpression();

  @NotNull
  SwiftExpression setExpression(@NotNull SwiftExpression expression);
}
