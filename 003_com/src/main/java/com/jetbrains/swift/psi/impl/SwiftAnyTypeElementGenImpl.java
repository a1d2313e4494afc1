/*
 * PSI node for a Swift type element that exposes a nested type element as its component. Swift
 * visitors are dispatched to visitAnyTypeElement, and any other visitor falls back to the
 * inherited accept.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAnyTypeElement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAnyTypeElementGenImpl extends SwiftTypeElementGenImpl implements SwiftAnyTypeElement {

  public SwiftAnyTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAnyTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) {
      accept((SwiftVisitor)visitor);
    }
    else {
      super.accept(visitor);
    }
  }

  @Override
  @Nullable
  public SwiftTypeElement getComponent() {
    // findChildByClass returns the first child that is a SwiftTypeElement, or null when there is
    // none, so callers must handle a missing component.
    return findChildByClass(SwiftTypeElement.class);
  }
}
