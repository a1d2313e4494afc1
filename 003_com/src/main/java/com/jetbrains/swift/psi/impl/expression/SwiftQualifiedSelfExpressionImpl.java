/*
 * Gives a qualified self expression the same type as its qualifier, which is found through a
 * lookup that takes postfix if-config blocks into account.
 */
package com.jetbrains.swift.psi.impl.expression;

import com.intellij.lang.ASTNode;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPostfixIfConditionUtils;
import com.jetbrains.swift.psi.SwiftQualifiedSelfExpression;
import com.jetbrains.swift.psi.impl.SwiftExpressionGenImpl;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftQualifiedSelfExpressionImpl extends SwiftExpressionGenImpl implements SwiftQualifiedSelfExpression {
  public SwiftQualifiedSelfExpressionImpl(ASTNode node) {
    super(node);
  }

  @NotNull
  @Override
  public SwiftExpression getQualifier() {
    // requireNonNull makes a missing qualifier fail here with a NullPointerException, so callers
    // such as inferType never receive null.
    return Objects.requireNonNull(SwiftPostfixIfConditionUtils.getPostfixIfConfigAwareQualifier(this));
  }

  @NotNull
  @Override
  protected SwiftType inferType() {
    return getQualifier().getType();
  }
}
