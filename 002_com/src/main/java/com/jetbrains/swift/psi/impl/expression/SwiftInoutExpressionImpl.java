/*
 * Types a Swift in-out argument (`&x`) as an in-out type wrapping its operand's type, computed
 * through the symbols manager with TYPE_COMPUTER.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.SwiftTypeComputer;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftInoutExpression;
import com.jetbrains.swift.psi.impl.types.SwiftInoutTypeImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftInoutExpressionImpl extends SwiftExpressionImpl implements SwiftInoutExpression {

  public SwiftInoutExpressionImpl(ASTNode node) {
    super(node);
  }

  private static final SwiftTypeComputer<SwiftInoutExpressionImpl> TYPE_COMPUTER = inoutExpression -> {
    SwiftExpression operand = inoutExpression.getExpression();
    // A missing operand, such as a lone `&` in incomplete code, yields UNKNOWN, so no in-out type
    // is built around nothing.
    if (operand == null) {
      return SwiftType.UNKNOWN;
    }
    SwiftType type = operand.getType();

    // The operand's type is wrapped as it is, with no unwrapping.
    return SwiftInoutTypeImpl.newInoutType(type);
  };

  @NotNull
  @Override
  public SwiftType getType() {
    return getSymbolsManager().getType(this, TYPE_COMPUTER);
  }
}
