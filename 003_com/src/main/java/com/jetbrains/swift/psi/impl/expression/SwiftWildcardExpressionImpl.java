/*
 * Types a Swift wildcard expression: getType is overridden directly, not inferType, so it always
 * returns SwiftType.SOFT.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftWildcardExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftWildcardExpressionImpl extends SwiftExpressionGenImpl implements SwiftWildcardExpression {

  public SwiftWildcardExpressionImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public @NotNull SwiftType getType() {
    return SwiftType.SOFT;
  }
}
