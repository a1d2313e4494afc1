/*
 * PSI node for a Swift initializer declaration. It follows the function declaration's layout, with
 * required attributes and optional body, generic clause, requirement clause and throws clause, but
 * it has a single optional parameter clause and no result or operator sign. Containing type,
 * throwing and Objective-C names are delegated to the same SwiftPsiImplUtil helpers that the
 * function node uses.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftCodeBlock;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftInitializerDeclaration;
import com.jetbrains.swift.psi.SwiftParameterClause;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftThrowsClause;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftInitializerDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftInitializerDeclarationGenImpl extends SwiftInitializerDeclarationImpl implements SwiftInitializerDeclaration {
  public SwiftInitializerDeclarationGenImpl(final ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull final SwiftVisitor visitor) {
    visitor.visitInitializerDeclaration(this);
  }

  @Override
  public void accept(@NotNull final PsiElementVisitor visitor) {
    // Swift visitors receive visitInitializerDeclaration. Any other visitor takes the generic path
    // in the superclass.
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // Required child: a node without attributes fails here instead of yielding null.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftCodeBlock getCodeBlock() {
    return findChildByClass(SwiftCodeBlock.class);
  }

  @Override
  @Nullable
  public SwiftGenericParameterClause getGenericParameterClause() {
    return findChildByClass(SwiftGenericParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftParameterClause getParameterClause() {
    // Returns only the first parameter-clause child, or null. Any further clause is not reachable
    // through this getter.
    return findChildByClass(SwiftParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftRequirementClause getRequirementClause() {
    return findChildByClass(SwiftRequirementClause.class);
  }

  @Override
  @Nullable
  public SwiftThrowsClause getThrowsClause() {
    return findChildByClass(SwiftThrowsClause.class);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    // Shared helper, so lookup of the enclosing type matches the function declaration's.
    return SwiftPsiImplUtil.getContainingClass(this);
  }

  @Override
  public boolean isThrowing() {
    // Throwing is decided by the helper, not by whether getThrowsClause() returns a child.
    return SwiftPsiImplUtil.isThrowing(this);
  }

  @Override
  @Nullable
  public String getObjcName() {
    // Full and short Objective-C names both come from the helper and may be null.
    return SwiftPsiImplUtil.getObjcName(this);
  }

  @Override
  @Nullable
  public String getShortObjcName() {
    return SwiftPsiImplUtil.getShortObjcName(this);
  }
}
