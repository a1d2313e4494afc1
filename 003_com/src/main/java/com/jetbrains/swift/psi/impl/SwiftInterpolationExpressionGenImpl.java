/*
 * PSI node for a Swift interpolation expression. It routes visitors by double dispatch and exposes
 * its parenthesized argument list as a required child. All other behaviour comes from the
 * hand-written expression superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftInterpolationExpression;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftInterpolationExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftInterpolationExpressionGenImpl extends SwiftInterpolationExpressionImpl implements SwiftInterpolationExpression {
  public SwiftInterpolationExpressionGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  /**
   * Typed dispatch target; the generic accept below forwards here whenever the visitor is a
   * SwiftVisitor.
   */
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitInterpolationExpression(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftParenthesizedArgumentList getArgumentList() {
    // Expects such a child to exist, unlike the nullable child lookups in neighbouring nodes.
    return findNotNullChildByClass(SwiftParenthesizedArgumentList.class);
  }
}
