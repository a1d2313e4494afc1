/*
 * PSI element for an enum case pattern that adds visitor routing and access to an optional
 * expression child on top of SwiftEnumCasePatternImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEnumCasePattern;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftEnumCasePatternGenImpl extends SwiftEnumCasePatternImpl implements SwiftEnumCasePattern {

  public SwiftEnumCasePatternGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitEnumCasePattern(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // Takes the first direct child that is an expression, or null when the pattern has none.
    // Expressions deeper in the tree are not searched.
    return findChildByClass(SwiftExpression.class);
  }
}
