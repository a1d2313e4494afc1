/*
 * Computes the result type of a Swift `as` cast by handing a computation to the symbols manager:
 * it reads the target type element and, for a conditional cast, wraps that type in an optional.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.codeinsight.resolve.SwiftResolveUtil;
import com.jetbrains.swift.psi.SwiftAsExpression;
import com.jetbrains.swift.psi.SwiftAsSign;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.impl.types.SwiftOptionalTypeImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftAsExpressionImpl extends SwiftExpressionImpl implements SwiftAsExpression {
  public SwiftAsExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftType getType() {
    return getSymbolsManager().<SwiftAsExpression>getType(this, (dom) -> {
      final SwiftTypeElement right = dom.getTypeElement();
      // A missing target type element or an unknown target type both give UNKNOWN, so no optional
      // is wrapped around an unknown type.
      if (right == null) {
        return SwiftType.UNKNOWN;
      }
      final SwiftType rightType = right.getType();
      if (rightType == SwiftType.UNKNOWN) {
        return SwiftType.UNKNOWN;
      }
      SwiftAsSign sign = dom.getAsOperator().getAsSign();
      // A conditional sign wraps the target type, so a conditional cast to Int gives an optional
      // Int, while a plain cast to Int gives Int itself.
      if (sign.isConditional()) {
        return new SwiftOptionalTypeImpl(rightType, SwiftResolveUtil.getVirtualFile(dom), dom.getProject());
      }
      else {
        return rightType;
      }
    });
  }
}
