/*
 * PSI element for an image literal expression. Its expression behaviour comes from
 * SwiftImageLiteralExpressionImpl, and this class adds only visitor routing: a SwiftVisitor goes
 * to visitImageLiteralExpression, and other visitors go to the inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImageLiteralExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftImageLiteralExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftImageLiteralExpressionGenImpl extends SwiftImageLiteralExpressionImpl implements SwiftImageLiteralExpression {

  public SwiftImageLiteralExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitImageLiteralExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }
}
