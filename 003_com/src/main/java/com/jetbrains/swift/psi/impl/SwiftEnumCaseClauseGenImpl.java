/*
 * PSI element for an enum case clause that routes visitors to visitEnumCaseClause and reports the
 * type declaration enclosing the clause.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftEnumCaseClause;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftEnumCaseClauseGenImpl extends SwiftPsiElementImpl implements SwiftEnumCaseClause {

  public SwiftEnumCaseClauseGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  public void accept(@NotNull SwiftVisitor visitor) {
    visitor.visitEnumCaseClause(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    // Delegates the search to SwiftPsiImplUtil. The result is nullable, so callers must cope with
    // a clause that has no enclosing type declaration.
    return SwiftPsiImplUtil.getContainingClass(this);
  }
}
