/*
 * PSI element for a Swift file literal expression. Its accept methods send Swift visitors to
 * visitFileLiteralExpression, and getExpression exposes the nested expression child.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftFileLiteralExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftFileLiteralExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftFileLiteralExpressionGenImpl extends SwiftFileLiteralExpressionImpl implements SwiftFileLiteralExpression {
  public SwiftFileLiteralExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitFileLiteralExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // Returns the first direct SwiftExpression child, or null when there is none, so callers must
    // handle the missing case.
    return findChildByClass(SwiftExpression.class);
  }
}
