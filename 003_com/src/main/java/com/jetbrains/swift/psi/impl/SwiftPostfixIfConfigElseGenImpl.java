/*
 * Wraps the else branch of a postfix conditional-compilation block. It routes Swift visitors to
 * visitPostfixIfConfigElse and exposes two optional children, an expression and a
 * conditionally-not-compiled code region. Each child is found as the first direct child of its
 * type.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPostfixIfConfigElse;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftPostfixIfConfigElseGenImpl
  extends SwiftPsiElementImpl
  implements SwiftPostfixIfConfigElse
{
  public SwiftPostfixIfConfigElseGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPostfixIfConfigElse(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Other visitors take the inherited accept path.
    if ((visitor instanceof SwiftVisitor)) {
      accept((SwiftVisitor)visitor);
    } else {
      super.accept(visitor);
    }
  }
  
  @Override
  @Nullable
  public SwiftConditionallyNotCompiledCode getConditionallyNotCompiledCode()
  {
    return findChildByClass(SwiftConditionallyNotCompiledCode.class);
  }
  
  @Override
  @Nullable
  public SwiftExpression getExpression()
  {
    // Both getters may return null, since either child can be absent, so callers must handle each
    // case.
    return findChildByClass(SwiftExpression.class);
  }
}
