/*
 * PSI node for a Swift protocol composition type. It sends Swift visitors to their dedicated
 * callback and exposes the reference type elements found among its direct children. It also
 * exposes the types that SwiftPsiImplUtil computes for it.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftProtocolCompositionTypeElement;
import com.jetbrains.swift.psi.SwiftReferenceTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftProtocolCompositionTypeElementGenImpl extends SwiftTypeElementGenImpl implements SwiftProtocolCompositionTypeElement {
  public SwiftProtocolCompositionTypeElementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitProtocolCompositionTypeElement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Visitors that are not Swift visitors fall back to the superclass traversal, so platform
    // visitors still reach this node.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftReferenceTypeElement> getReferenceTypeElementList() {
    // Only direct children are collected, and the result is an empty list rather than null when
    // there are none.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftReferenceTypeElement.class);
  }

  @Override
  @NotNull
  public List<SwiftType> getTypes() {
    return SwiftPsiImplUtil.getTypes(this);
  }
}
