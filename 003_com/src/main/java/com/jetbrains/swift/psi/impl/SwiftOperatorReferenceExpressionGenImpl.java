/*
 * Expression node that refers to an operator, adding visitor dispatch and a required operator-sign
 * child to the reference-expression base class.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftOperatorReferenceExpression;
import com.jetbrains.swift.psi.SwiftOperatorSign;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftOperatorReferenceExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftOperatorReferenceExpressionGenImpl extends SwiftOperatorReferenceExpressionImpl implements SwiftOperatorReferenceExpression {
  public SwiftOperatorReferenceExpressionGenImpl(ASTNode node) { super(node); }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOperatorReferenceExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Swift visitors get visitOperatorReferenceExpression; others get the inherited expression
    // behaviour.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftOperatorSign getOperatorSign() {
    // Unlike the nullable sign on an operator declaration, this lookup assumes the parser always
    // places a sign directly under a reference expression.
    return findNotNullChildByClass(SwiftOperatorSign.class);
  }

}
