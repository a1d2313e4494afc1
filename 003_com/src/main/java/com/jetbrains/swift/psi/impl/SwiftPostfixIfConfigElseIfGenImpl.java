/*
 * Wraps an else-if branch of a postfix conditional-compilation block. Besides routing Swift
 * visitors to visitPostfixIfConfigElseIf, it exposes three optional children found by type among
 * its direct children: the directive condition, an expression and a conditionally-not-compiled
 * code region.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftConditionallyNotCompiledCode;
import com.jetbrains.swift.psi.SwiftDirectiveCondition;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftPostfixIfConfigElseIf;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftPostfixIfConfigElseIfGenImpl
  extends SwiftPsiElementImpl
  implements SwiftPostfixIfConfigElseIf
{
  public SwiftPostfixIfConfigElseIfGenImpl(@NotNull ASTNode node)
  {
    super(node);
  }
  
  public void accept(@NotNull SwiftVisitor visitor)
  {
    visitor.visitPostfixIfConfigElseIf(this);
  }
  
  @Override
  public void accept(@NotNull PsiElementVisitor visitor)
  {
    // Visitors that are not Swift visitors fall back to the inherited accept.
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
  public SwiftDirectiveCondition getDirectiveCondition()
  {
    // Returns null when the branch has no condition child, so callers cannot assume one is
    // present.
    return findChildByClass(SwiftDirectiveCondition.class);
  }
  
  @Override
  @Nullable
  public SwiftExpression getExpression()
  {
    // Only the first direct expression child is returned; any later expression children are not
    // reached through this getter.
    return findChildByClass(SwiftExpression.class);
  }
}
