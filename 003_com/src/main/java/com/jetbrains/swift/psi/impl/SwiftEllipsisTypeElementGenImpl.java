/*
 * Models a type element built from a component type and an ellipsis. It exposes both children and
 * routes Swift visitors to visitEllipsisTypeElement.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEllipsis;
import com.jetbrains.swift.psi.SwiftEllipsisTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftEllipsisTypeElementGenImpl extends SwiftEllipsisTypeElementImpl implements SwiftEllipsisTypeElement {
  public SwiftEllipsisTypeElementGenImpl(@NotNull final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitEllipsisTypeElement(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Only Swift visitors get the typed callback; other visitors use the superclass path.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftEllipsis getEllipsis() {
    // Looks up the ellipsis child by class. The NotNull contract means callers never null-check,
    // so this node must always contain such a child.
    return findNotNullChildByClass(SwiftEllipsis.class);
  }

  @Override
  @NotNull
  public SwiftTypeElement getComponent() {
    // The same contract holds for the component: the first SwiftTypeElement child is returned and
    // is never null.
    return findNotNullChildByClass(SwiftTypeElement.class);
  }
}
