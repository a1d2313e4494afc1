/*
 * PSI node for a Swift key-path expression that provides visitor dispatch and two optional child
 * lookups: a general expression and a reference expression. Each getter searches the node's direct
 * children independently. Either result may be null, and neither getter depends on the other being
 * called first.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftKeyPathExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftKeyPathExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftKeyPathExpressionGenImpl extends SwiftKeyPathExpressionImpl implements SwiftKeyPathExpression {
  public SwiftKeyPathExpressionGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitKeyPathExpression(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // Returns the first matching direct child, or null when none is present.
    return findChildByClass(SwiftExpression.class);
  }

  @Override
  @Nullable
  public SwiftReferenceExpression getReferenceExpression() {
    return findChildByClass(SwiftReferenceExpression.class);
  }
}
