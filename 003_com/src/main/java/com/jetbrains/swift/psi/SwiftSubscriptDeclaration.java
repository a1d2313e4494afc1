/*
 * Declaration of a subscript, seen both as a Swift callable declaration tied to
 * SwiftSubscriptSymbol and as an OC symbol declarator. The overrides fix the nullness of inherited
 * getters: the attributes, name and name identifier are declared non-null. The result, generic
 * parameter clause, implicit getter clause, modifier block, parameter clause, requirement clause
 * and containing type may all be null.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.psi.OCSymbolDeclarator;
import com.jetbrains.cidr.lang.symbols.OCSymbol;
import com.jetbrains.swift.symbols.SwiftSubscriptSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftSubscriptDeclaration extends SwiftStatement,
                                                   SwiftCallableDeclaration<SwiftSubscriptSymbol>,
                                                   SwiftModifiersOwner,
                                                   OCSwiftPsiElement,
                                                   OCSymbolDeclarator<OCSymbol> {
  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @Override
  @Nullable
  SwiftFunctionResult getFunctionResult();

  @Override
  @Nullable
  SwiftGenericParameterClause getGenericParameterClause();

  @Override
  @Nullable
  SwiftImplicitGetterClause getImplicitGetterClause();

  @Override
  @Nullable
  SwiftModifierBlock getModifierBlock();

  @Override
  @Nullable
  SwiftParameterClause getParameterClause();

  @Override
  @Nullable
  SwiftRequirementClause getRequirementClause();

  @Override
  @Nullable
  SwiftTypeDeclaration getContainingClass();

  @Override
  @NotNull
  String getName();

  @Override
  @NotNull
  PsiElement getNameIdentifier();
}
