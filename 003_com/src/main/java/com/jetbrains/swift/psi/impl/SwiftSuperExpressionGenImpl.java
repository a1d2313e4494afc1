/*
 * PSI node for a Swift super expression over SwiftSuperExpressionImpl. It adds only visitor
 * dispatch, sending SwiftVisitors to visitSuperExpression and any other visitor to the inherited
 * accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftSuperExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftSuperExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftSuperExpressionGenImpl extends SwiftSuperExpressionImpl implements SwiftSuperExpression {

  public SwiftSuperExpressionGenImpl(ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    if (visitor == null) {
      reportNull(0);
    }
    visitor.visitSuperExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor == null) {
      reportNull(1);
    }
    // The choice is by runtime type, so a non-Swift visitor still reaches the superclass handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Both accept methods pass an index, but either one gives the same IllegalArgumentException
   * naming parameter 'visitor' of accept.
   */
  private static void reportNull(int n) {
    String fmt = String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "visitor", "com/jetbrains/swift/psi/impl/SwiftSuperExpressionGenImpl", "accept");
    throw new IllegalArgumentException(fmt);
  }
}
