/*
 * PSI element for an implicit forced-value expression, based directly on the abstract expression
 * base, that routes visitors and supplies its own type inference.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftImplicitForcedValueExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public class SwiftImplicitForcedValueExpressionGenImpl extends SwiftExpressionGenImpl implements SwiftImplicitForcedValueExpression {

  public SwiftImplicitForcedValueExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitImplicitForcedValueExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftType inferType() {
    // Delegates inference to SwiftPsiImplUtil and must not return null, as the annotation requires
    // of every type result.
    return SwiftPsiImplUtil.inferType(this);
  }
}
