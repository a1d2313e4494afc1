/*
 * Abstract base for type declarations. It looks up their parts (attributes, generic parameters,
 * requirement clause and inheritance clause) as direct children, finds the enclosing type
 * declaration through the shared utility, and routes visitors to the type-declaration callback.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftRequirementClause;
import com.jetbrains.swift.psi.SwiftTypeDeclaration;
import com.jetbrains.swift.psi.SwiftTypeInheritanceClause;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftTypeDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class SwiftTypeDeclarationGenImpl extends SwiftTypeDeclarationImpl implements SwiftTypeDeclaration {

  public SwiftTypeDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Swift visitors are sent to visitTypeDeclaration.
    visitor.visitTypeDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // The attributes child is required, and the not-null lookup fails if it is missing.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftGenericParameterClause getGenericParameterClause() {
    // Returns null when the type declares no generic parameters.
    return findChildByClass(SwiftGenericParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftRequirementClause getRequirementClause() {
    // Returns null when there is no requirement clause.
    return findChildByClass(SwiftRequirementClause.class);
  }

  @Override
  @Nullable
  public SwiftTypeInheritanceClause getTypeInheritanceClause() {
    // Returns null when the type declares no inherited types.
    return findChildByClass(SwiftTypeInheritanceClause.class);
  }

  @Override
  @Nullable
  public SwiftTypeDeclaration getContainingClass() {
    // Delegates to SwiftPsiImplUtil. A null result means no enclosing type declaration was found.
    return SwiftPsiImplUtil.getContainingClass(this);
  }
}
