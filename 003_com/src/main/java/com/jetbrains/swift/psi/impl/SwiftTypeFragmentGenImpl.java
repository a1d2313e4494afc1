/*
 * PSI node for a type fragment: it exposes the one type element it wraps and hands type
 * computation to a shared utility. SwiftVisitor walkers get the fragment's own callback through
 * the accept pair.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftTypeFragment;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public class SwiftTypeFragmentGenImpl extends SwiftPsiElementImpl implements SwiftTypeFragment {

  public SwiftTypeFragmentGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTypeFragment(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftTypeElement getTypeElement() {
    // Relies on a type element child being present; this not-null lookup is not meant to yield
    // null, unlike findChildByClass.
    return findNotNullChildByClass(SwiftTypeElement.class);
  }

  @Override
  @NotNull
  public SwiftType getType(boolean actualType) {
    // The actualType flag goes unchanged to the shared helper, which decides what it means.
    return SwiftPsiImplUtil.getType(this, actualType);
  }
}
