/*
 * Wraps a postfix expression node on top of the unary operator expression implementation. It adds
 * its own visitor callback and typed access to a child expression.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPostfixExpression;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftPostfixExpressionGenImpl
  extends SwiftUnaryOperatorExpressionGenImpl
  implements SwiftPostfixExpression
{
  public SwiftPostfixExpressionGenImpl(ASTNode node)
  {
    super(node);
  }
  
  @Override
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPostfixExpression(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Only a Swift visitor reaches visitPostfixExpression; others get the unary-expression accept.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
  
  @Override
  @NotNull
  public SwiftExpression getExpression()
  {
    // Returns the first direct expression child. The node must have one, because a missing child
    // is an error rather than null.
    return findNotNullChildByClass(SwiftExpression.class);
  }
}
