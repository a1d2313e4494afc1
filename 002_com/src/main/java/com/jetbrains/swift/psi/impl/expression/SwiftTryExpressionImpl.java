/*
 * Gives a try expression the type of the expression it wraps, computed through the symbols
 * manager.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftTryExpressionImpl extends SwiftExpressionImpl implements SwiftTryExpression {
  public SwiftTryExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    return getSymbolsManager().getType(this, dom -> {
      SwiftExpression expr = getExpression();
      // When the wrapped expression is missing, as in incomplete code, the type is UNKNOWN instead
      // of null.
      return expr != null ? expr.getType() :
          SwiftType.UNKNOWN;
    });
  }
}
