/*
 * Types a unary operator expression by the image type of its operator sign, computed through the
 * symbols manager, and exposes its one operand as a list.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeComputer;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftUnaryOperatorExpression;
import com.jetbrains.swift.psi.impl.SwiftOperatorExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftUnaryOperatorExpressionImpl extends SwiftOperatorExpressionGenImpl implements SwiftUnaryOperatorExpression {
  /**
   * The type comes from the operator sign's image type alone, not from the operand; the field is
   * package-visible so other code in this package can reuse it.
   */
  static final SwiftTypeComputer<SwiftUnaryOperatorExpressionImpl> TYPE_COMPUTER = dom -> dom.getOperatorSign().getImageType();

  public SwiftUnaryOperatorExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    return getSymbolsManager().getType(this, TYPE_COMPUTER);
  }

  @NotNull
  @Override
  public List<SwiftExpression> getOperands() {
    SwiftExpression expression = getExpression();
    // A missing operand, as in incomplete code, gives an empty list rather than a list holding
    // null.
    return expression == null ? Collections.emptyList() : Collections.singletonList(expression);
  }
}
