/*
 * Color literal expression node. Its behavior is inherited from SwiftColorLiteralExpressionImpl,
 * and this class adds visitor dispatch. The PsiElementVisitor overload forwards Swift visitors to
 * visitColorLiteralExpression and passes any other visitor to the superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftColorLiteralExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftColorLiteralExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftColorLiteralExpressionGenImpl extends SwiftColorLiteralExpressionImpl implements SwiftColorLiteralExpression {

  public SwiftColorLiteralExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitColorLiteralExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
