/*
 * Declaration of a named type that owns member declarations and may be generic, tied to
 * SwiftTypeSymbol. Its attributes and its keyword element are always present, while the generic
 * parameters, requirement clause, inheritance clause and containing type declaration may be null.
 */
package com.jetbrains.swift.psi;

import com.intellij.openapi.util.NlsSafe;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTypeDeclaration extends SwiftStatement,
                                              SwiftMemberDeclarationOwner,
                                              SwiftNamedMemberDeclaration<SwiftTypeSymbol>,
                                              SwiftGenericOwnerDeclaration<SwiftTypeSymbol>,
                                              SwiftAttributesHolder,
                                              OCSwiftPsiElement {
  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @Override
  @Nullable
  SwiftGenericParameterClause getGenericParameterClause();

  @Override
  @Nullable
  SwiftRequirementClause getRequirementClause();

  @Nullable
  SwiftTypeInheritanceClause getTypeInheritanceClause();

  /**
   * Takes the supertype as plain text and returns the created type element, so callers need not
   * build PSI for the name first.
   */
  @NotNull
  SwiftTypeElement addSuperTypeElement(@NlsSafe @NotNull String typeName);

  @Override
  @Nullable
  SwiftTypeDeclaration getContainingClass();

  @NotNull
  PsiElement getKeyword();
}
