/*
 * A qualified self expression whose expression, name element and qualifier are all declared
 * non-null.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

public interface SwiftQualifiedSelfExpression extends SwiftExpression {
  @NotNull SwiftExpression getExpression();
  @NotNull PsiElement getNameElement();
  @NotNull SwiftExpression getQualifier();
}
