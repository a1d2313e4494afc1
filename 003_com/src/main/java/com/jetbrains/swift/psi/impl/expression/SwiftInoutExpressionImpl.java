/*
 * Types a Swift inout expression as the inout form of its operand's type.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftInoutExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftInoutExpressionImpl extends SwiftExpressionGenImpl implements SwiftInoutExpression {

  public SwiftInoutExpressionImpl(ASTNode n) {
    super(n);
  }

  @NotNull
  @Override
  protected SwiftType inferType() {
    SwiftExpression expression = getExpression();
    // An inout expression with no operand gets the UNKNOWN type.
    if (expression == null) {
      return SwiftType.UNKNOWN;
    }
    return SwiftTypeFactory.getInstance().createInoutType(expression.getType());
  }
}
