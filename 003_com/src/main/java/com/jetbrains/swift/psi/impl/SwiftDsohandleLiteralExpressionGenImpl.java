/*
 * Gives the dsohandle literal expression node its visitor entry points; everything else it does
 * comes from the expression superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftDsohandleLiteralExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftDsohandleLiteralExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftDsohandleLiteralExpressionGenImpl extends SwiftDsohandleLiteralExpressionImpl implements SwiftDsohandleLiteralExpression {
  public SwiftDsohandleLiteralExpressionGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitDsohandleLiteralExpression(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // This is double dispatch: a Swift visitor goes to the typed overload and so to
    // visitDsohandleLiteralExpression, while any other visitor takes the inherited accept, so
    // generic tree walks still reach this node.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
