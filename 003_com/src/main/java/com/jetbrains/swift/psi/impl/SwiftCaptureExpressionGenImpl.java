/*
 * PSI node for a capture expression. It dispatches a SwiftVisitor to visitCaptureExpression and
 * looks up three direct children by class on each call: a required reference expression, an
 * optional declaration specifier and an optional expression.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftCaptureExpression;
import com.jetbrains.swift.psi.SwiftDeclarationSpecifier;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftReferenceExpression;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftCaptureExpressionGenImpl extends SwiftPsiElementImpl implements SwiftCaptureExpression {

  public SwiftCaptureExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitCaptureExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Declared never null, so a capture node is expected to always hold a SwiftReferenceExpression
   * child.
   */
  @Override
  @NotNull
  public SwiftReferenceExpression getReferenceExpression() {
    return findNotNullChildByClass(SwiftReferenceExpression.class);
  }

  /**
   * Returns null when no declaration specifier child is written.
   */
  @Override
  @Nullable
  public SwiftDeclarationSpecifier getDeclarationSpecifier() {
    return findChildByClass(SwiftDeclarationSpecifier.class);
  }

  /**
   * Returns the first direct child that is a SwiftExpression, whichever child that is, or null
   * when there is none.
   */
  @Override
  @Nullable
  public SwiftExpression getExpression() {
    return findChildByClass(SwiftExpression.class);
  }
}
