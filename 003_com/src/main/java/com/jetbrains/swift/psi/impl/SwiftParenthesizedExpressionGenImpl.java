/*
 * Wraps a parenthesized expression node of the Swift tree, adding visitor dispatch and typed
 * access to its argument list.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftParenthesizedExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftParenthesizedExpressionImpl;

import org.jetbrains.annotations.NotNull;

public class SwiftParenthesizedExpressionGenImpl
  extends SwiftParenthesizedExpressionImpl
  implements SwiftParenthesizedExpression
{
  public SwiftParenthesizedExpressionGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  @Override
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitParenthesizedExpression(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // A Swift visitor is narrowed so it reaches visitParenthesizedExpression; any other visitor
    // gets the inherited handling.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
  
  @Override
  @NotNull
  public SwiftParenthesizedArgumentList getArgumentList()
  {
    // Returns the first direct child that is an argument list. The node is expected to always have
    // one, so a missing child is an error rather than a null result.
    return findNotNullChildByClass(SwiftParenthesizedArgumentList.class);
  }
}
