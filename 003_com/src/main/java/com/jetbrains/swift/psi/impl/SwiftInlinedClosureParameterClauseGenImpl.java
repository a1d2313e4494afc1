/*
 * PSI element for an inlined closure parameter clause that routes visitors and lists the inlined
 * parameters it directly contains.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftInlinedClosureParameterClause;
import com.jetbrains.swift.psi.SwiftInlinedParameter;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftInlinedClosureParameterClauseGenImpl extends SwiftPsiElementImpl implements SwiftInlinedClosureParameterClause {

  public SwiftInlinedClosureParameterClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitInlinedClosureParameterClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftInlinedParameter> getInlinedParameterList() {
    // Returns the direct SwiftInlinedParameter children in source order, so the element at index i
    // is the i-th parameter as written. An empty clause gives an empty list, never null.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftInlinedParameter.class);
  }
}
