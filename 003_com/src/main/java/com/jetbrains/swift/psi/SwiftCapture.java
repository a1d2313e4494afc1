/*
 * A closure capture entry with an optional declaration specifier and an optional captured
 * expression.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftCapture extends SwiftPsiElement
{

  @Nullable
  SwiftDeclarationSpecifier getDeclarationSpecifier();

  @Nullable
  SwiftExpression getExpression();
}
