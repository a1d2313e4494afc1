/*
 * PSI node for a type inheritance clause, adding visitor routing and the list of its type elements
 * on top of SwiftTypeInheritanceClauseImpl.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftTypeElement;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftTypeInheritanceClauseGenImpl extends SwiftTypeInheritanceClauseImpl implements SwiftTypeInheritanceClause {

  public SwiftTypeInheritanceClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitTypeInheritanceClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    // Double dispatch: a SwiftVisitor is routed to the typed overload above, and any other visitor
    // falls back to the superclass handling.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftTypeElement> getTypeElementList() {
    // Only direct SwiftTypeElement children are collected, in source order; a clause with none
    // yields an empty list, not null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftTypeElement.class);
  }
}
