/*
 * Adds visitor dispatch and child lookups to SwiftCallExpressionImpl: a SwiftVisitor gets
 * visitCallExpression. A call's parts are read from its direct children on each call: a required
 * expression, an optional parenthesized argument list, and any trailing closure arguments.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftCallExpression;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftParenthesizedArgumentList;
import com.jetbrains.swift.psi.SwiftTrailingClosureArgument;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftCallExpressionImpl;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCallExpressionGenImpl extends SwiftCallExpressionImpl implements SwiftCallExpression {

  public SwiftCallExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCallExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Declared never null; returns the first direct SwiftExpression child in source order, and the
   * node is expected to always hold one.
   */
  @Override
  @NotNull
  public SwiftExpression getExpression() {
    return findNotNullChildByClass(SwiftExpression.class);
  }

  /**
   * Direct SwiftTrailingClosureArgument children in source order; a call without trailing closures
   * gives an empty list.
   */
  @Override
  @NotNull
  public List<SwiftTrailingClosureArgument> getTrailingClosureArgumentList() {
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTrailingClosureArgument.class);
  }

  /**
   * Returns null when the node has no SwiftParenthesizedArgumentList child, so callers must not
   * assume parentheses were written.
   */
  @Override
  @Nullable
  public SwiftParenthesizedArgumentList getArgumentList() {
    return findChildByClass(SwiftParenthesizedArgumentList.class);
  }
}
