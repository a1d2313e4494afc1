/*
 * Accessors for an argument element that can be named, which also owns declarations and declares a
 * symbol; the expression, name identifier and colon are nullable, while setExpression and setName
 * return non-null elements.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftArgument extends SwiftNamedElement, SwiftDeclarationOwner, SwiftSymbolDeclarator {
  @Nullable SwiftExpression getExpression();
  @NotNull SwiftExpression setExpression(SwiftExpression expression);
  @Nullable @Override SwiftArgumentName getNameIdentifier();
  @Nullable PsiElement getColon();
  int getIndex();
  boolean isNamed();
  @NotNull @Override PsiElement setName(String name);
}
