/*
 * PSI node for a Swift any-type expression. Its behaviour comes from SwiftAnyTypeExpressionImpl,
 * and this class adds only the constructor and visitor dispatch to visitAnyTypeExpression.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAnyTypeExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftAnyTypeExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftAnyTypeExpressionGenImpl extends SwiftAnyTypeExpressionImpl implements SwiftAnyTypeExpression {

  public SwiftAnyTypeExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAnyTypeExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors get the typed callback, while any other PsiElementVisitor still traverses
    // this node through the inherited accept.
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }
}
