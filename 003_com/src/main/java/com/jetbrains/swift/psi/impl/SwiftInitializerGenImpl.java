/*
 * A PSI node for the initializer part of a Swift declaration, the part holding the assigned
 * expression. Its getter reads the first expression child. Its setter delegates the tree change to
 * SwiftPsiImplUtil.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftExpression;
import com.jetbrains.swift.psi.SwiftInitializer;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInitializerGenImpl extends SwiftPsiElementImpl implements SwiftInitializer {

  public SwiftInitializerGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitInitializer(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftExpression getExpression() {
    // Returns null when nothing follows the initializer, for example while the user is still
    // typing.
    return findChildByClass(SwiftExpression.class);
  }

  @Override
  @NotNull
  public SwiftExpression setExpression(@NotNull SwiftExpression expression) {
    // The replacement goes through the shared utility. Callers should use the returned expression,
    // which is declared non-null, and not the argument they passed.
    return SwiftPsiImplUtil.setInitializer(this, expression);
  }
}
