/*
 * Layer over SwiftAssociatedTypeDeclarationImpl that adds SwiftVisitor dispatch to
 * visitAssociatedTypeDeclaration and child lookups for attributes, an optional type assignment and
 * an optional inheritance clause. Each of these is found among direct children by class on every
 * call; nothing is cached. The containing type is not stored either: each call computes it through
 * SwiftPsiImplUtil.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAssociatedTypeDeclaration;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftTypeAssignment;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftAssociatedTypeDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftAssociatedTypeDeclarationGenImpl extends SwiftAssociatedTypeDeclarationImpl implements SwiftAssociatedTypeDeclaration {

  public SwiftAssociatedTypeDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitAssociatedTypeDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  /**
   * Declared never null, so an associated type node is expected to always carry a SwiftAttributes
   * child; this uses findNotNullChildByClass rather than falling back to null.
   */
  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  /**
   * Returns null when the node has no SwiftTypeAssignment child.
   */
  @Override
  @Nullable
  public SwiftTypeAssignment getTypeAssignment() {
    return findChildByClass(SwiftTypeAssignment.class);
  }

  /**
   * Returns null when no inheritance clause child is present.
   */
  @Override
  @Nullable
  public SwiftTypeInheritanceClause getTypeInheritanceClause() {
    return findChildByClass(SwiftTypeInheritanceClause.class);
  }

  /**
   * Recomputed from the tree by SwiftPsiImplUtil on each call; the result may be null.
   */
  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    return SwiftPsiImplUtil.getContainingClass(this);
  }
}
