/*
 * A PSI node for one requirement inside a generic `where` clause. It dispatches Swift visitors to
 * `visitRequirement` and hands finding the constrained type element to the shared PSI utility.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftRequirement;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;

public abstract class SwiftRequirementGenImpl extends SwiftPsiElementImpl implements SwiftRequirement {
  public SwiftRequirementGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitRequirement(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftTypeElement getTargetTypeElement() {
    // The result is declared not-null, so the utility is expected to find a target type element in
    // every requirement.
    return SwiftPsiImplUtil.getTargetTypeElement(this);
  }

}
