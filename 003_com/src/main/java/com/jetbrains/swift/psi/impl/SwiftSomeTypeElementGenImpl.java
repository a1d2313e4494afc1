/*
 * Type element for a some-qualified type. It extends the general type element, adds a component
 * getter and routes visitors to its own callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftSomeTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSomeTypeElementGenImpl extends SwiftTypeElementGenImpl implements SwiftSomeTypeElement {

  public SwiftSomeTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Overrides the type-element dispatch, so Swift visitors see visitSomeTypeElement.
    visitor.visitSomeTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftTypeElement getComponent() {
    // Returns the first nested type element, or null when none is present. Unlike the optional
    // type element's getter, this lookup can return null.
    return findChildByClass(SwiftTypeElement.class);
  }
}
