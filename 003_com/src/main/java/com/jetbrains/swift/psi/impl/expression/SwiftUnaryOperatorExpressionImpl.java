/*
 * Types a Swift unary operator expression by asking its operator sign for the inferred image type;
 * no operand type is read here.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftUnaryOperatorExpressionImpl extends SwiftExpressionGenImpl implements SwiftUnaryOperatorExpression {

  public SwiftUnaryOperatorExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected @NotNull SwiftType inferType() {
    return getOperatorSign().inferImageType();
  }
}
