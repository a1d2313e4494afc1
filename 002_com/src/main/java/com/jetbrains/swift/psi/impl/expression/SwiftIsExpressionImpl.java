/*
 * Types an `is` check from its operator sign's image type alone. The operands are never consulted,
 * and the work goes through the symbols manager.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftIsExpression;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftIsExpressionImpl extends SwiftExpressionImpl implements SwiftIsExpression {
  public SwiftIsExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    return getSymbolsManager().getType(this, isExpression -> isExpression.getIsOperator().getOperatorSign().getImageType());
  }
}
