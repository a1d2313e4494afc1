/*
 * A PSI node for a Swift regex literal expression. Its `accept` methods route Swift visitors to
 * `visitRegexLiteralExpression` and hand any other visitor to the superclass.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftRegexLiteralExpression;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftRegexLiteralExpressionImpl;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftRegexLiteralExpressionGenImpl extends SwiftRegexLiteralExpressionImpl implements SwiftRegexLiteralExpression {
  public SwiftRegexLiteralExpressionGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitRegexLiteralExpression(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // A visitor that is a `SwiftVisitor` gets the typed callback; all others fall back to generic
    // PSI visiting.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

}
