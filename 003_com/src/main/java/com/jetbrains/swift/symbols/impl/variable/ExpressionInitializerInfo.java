/*
 * Holds one initializer expression and hands it back, leaving the remaining initializer behaviour
 * to AbstractInitializerInfo.
 */
package com.jetbrains.swift.symbols.impl.variable;

import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ExpressionInitializerInfo extends AbstractInitializerInfo {
  @NotNull
  private final SwiftExpression myExpression;

  public ExpressionInitializerInfo(@NotNull SwiftExpression expression) {
    myExpression = expression;
  }


  @Nullable
  @Override
  public SwiftExpression getExpression(@NotNull SwiftSymbol symbol) {
    return myExpression;
  }
}
