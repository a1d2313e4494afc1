/*
 * A PSI node for a Swift generic `where` clause. It adds visitor dispatch to
 * `visitRequirementClause` on top of the comma-handling base, and lists the clause's requirements.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.swift.psi.SwiftRequirement;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftVisitor;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class SwiftRequirementClauseGenImpl extends SwiftRequirementClauseImpl implements SwiftRequirementClause {
  public SwiftRequirementClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitRequirementClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public List<SwiftRequirement> getRequirementList() {
    // This returns the direct requirement children in source order. The list is empty, never null,
    // when the clause has no requirements.
    return PsiTreeUtil.getChildrenOfTypeAsList(this, SwiftRequirement.class);
  }

}
