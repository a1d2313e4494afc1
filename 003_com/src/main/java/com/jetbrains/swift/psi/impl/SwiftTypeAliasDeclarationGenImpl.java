/*
 * Typealias declaration. It layers visitor dispatch and child lookups (attributes, generic
 * parameters and the assigned type) on top of the declarations implementation.
 */
package com.jetbrains.swift.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElementVisitor;
import com.jetbrains.swift.psi.SwiftAttributes;
import com.jetbrains.swift.psi.SwiftGenericParameterClause;
import com.jetbrains.swift.psi.SwiftTypeAliasDeclaration;
import com.jetbrains.swift.psi.SwiftTypeAssignment;
import com.jetbrains.swift.psi.SwiftVisitor;
import com.jetbrains.swift.psi.impl.declarations.SwiftTypeAliasDeclarationImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeAliasDeclarationGenImpl extends SwiftTypeAliasDeclarationImpl implements SwiftTypeAliasDeclaration {

  public SwiftTypeAliasDeclarationGenImpl(@NotNull ASTNode node) {
    super(node);
  }

  @Override
  public void accept(@NotNull SwiftVisitor visitor) {
    // Swift visitors get visitTypeAliasDeclaration.
    visitor.visitTypeAliasDeclaration(this);
  }

  @Override
  public void accept(@NotNull PsiElementVisitor visitor) {
    if (visitor instanceof SwiftVisitor) accept((SwiftVisitor)visitor);
    else super.accept(visitor);
  }

  @Override
  @NotNull
  public SwiftAttributes getAttributes() {
    // Uses the not-null lookup, so an attributes child must exist even when no attributes are
    // written. A missing child makes the call fail instead of returning null.
    return findNotNullChildByClass(SwiftAttributes.class);
  }

  @Override
  @Nullable
  public SwiftGenericParameterClause getGenericParameterClause() {
    // Returns null when the alias declares no generic parameters.
    return findChildByClass(SwiftGenericParameterClause.class);
  }

  @Override
  @Nullable
  public SwiftTypeAssignment getTypeAssignment() {
    // Returns null when no type-assignment child exists, so callers must handle an alias that has
    // no assigned type.
    return findChildByClass(SwiftTypeAssignment.class);
  }
}
