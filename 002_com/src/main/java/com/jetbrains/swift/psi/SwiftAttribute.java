/*
 * One attribute: its name and argument come as nullable strings, the name element and clauses are
 * also nullable, and isBuiltIn classifies it.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface SwiftAttribute extends SwiftPsiElement {
  @Nullable SwiftAttributeArgumentClause getAttributeArgumentClause();
  @Nullable String getName();
  @Nullable PsiElement getNameElement();
  @Nullable String getArgument();
  @Nullable SwiftGenericArgumentClause getGenericArgumentClause();
  boolean isBuiltIn();
}
