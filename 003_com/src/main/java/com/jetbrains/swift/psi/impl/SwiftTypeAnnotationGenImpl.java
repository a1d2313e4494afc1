/*
 * Type annotation node. It exposes optional attributes and an optional type element, with any
 * other behaviour inherited from SwiftTypeAnnotationImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftTypeAnnotation;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeAnnotationGenImpl extends SwiftTypeAnnotationImpl implements SwiftTypeAnnotation {

  public SwiftTypeAnnotationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTypeAnnotation(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Non-Swift visitors are handled by the superclass.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftAttributes getAttributes() {
    // Returns null when the annotation has no attributes child.
    return findChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftTypeElement getTypeElement() {
    // Returns the first type-element child. It can be null, for example while the annotation is
    // still incomplete.
    return findChildByClass(SwiftTypeElement.class);
  }
}
