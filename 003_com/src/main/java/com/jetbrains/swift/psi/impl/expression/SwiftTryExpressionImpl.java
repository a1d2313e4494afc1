/*
 * Infers the type of a Swift try expression from its operand. The operand's type passes through
 * unchanged unless the try operator suppresses errors with null; then the result is made optional
 * in one of two ways, chosen by the configured Swift language version.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.SwiftCompilerSettings;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftTryExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.SwiftTypeFactory;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftTryExpressionImpl extends SwiftExpressionGenImpl implements SwiftTryExpression {
  public SwiftTryExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  protected @NotNull SwiftType inferType() {
    SwiftExpression expression = getExpression();
    // A missing operand still yields a type: UNKNOWN, which may then be made optional below.
    SwiftType innerType = expression == null ? SwiftType.UNKNOWN : expression.getType();
    if (getTryOperator().isSuppressedWithNull()) {
      SwiftTypeFactory typeFactory = SwiftTypeFactory.getInstance();
      SwiftContext context = SwiftContext.of(this);
      // From Swift 5.0 on, the type goes through wrapInOptionalType. Earlier versions always build
      // a new optional around the inner type with createOptionalType.
      if (SwiftCompilerSettings.getSwiftVersion(context).isOrGreaterThan(5, 0)) {
        innerType = typeFactory.wrapInOptionalType(innerType, context);
      }
      else {
        innerType = typeFactory.createOptionalType(innerType, context);
      }
    }
    return innerType;
  }
}
