/*
 * Node for an optional type element: a single-component type whose one component is a nested type
 * element. It sends visitors to the optional-type callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftOptionalTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public class SwiftOptionalTypeElementGenImpl extends SwiftSingleComponentTypeElementImpl implements SwiftOptionalTypeElement {

  public SwiftOptionalTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitOptionalTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // The instanceof check picks the Swift-specific overload. Other visitors fall back to the
    // superclass.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftTypeElement getTypeElement() {
    // Looks up the first type-element child. The not-null lookup fails instead of returning null,
    // so this node needs that child.
    return findNotNullChildByClass(SwiftTypeElement.class);
  }

  @Override
  @NotNull
  public SwiftTypeElement getComponent() {
    // Returns the same child as getTypeElement, because both perform the identical lookup.
    return findNotNullChildByClass(SwiftTypeElement.class);
  }
}
