/*
 * Represents an empty type element that may carry attributes. It exposes those attributes and
 * routes Swift visitors to visitEmptyTypeElement.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftEmptyTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.expression.SwiftEmptyTypeElementImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftEmptyTypeElementGenImpl extends SwiftEmptyTypeElementImpl implements SwiftEmptyTypeElement {
  public SwiftEmptyTypeElementGenImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitEmptyTypeElement(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Other visitors take the superclass accept path.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftAttributes getAttributes() {
    // Returns null when the type element has no attributes child, so callers must check before
    // reading them.
    return findChildByClass(SwiftAttributes.class);
  }
}
