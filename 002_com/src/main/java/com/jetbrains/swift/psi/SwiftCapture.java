/*
 * Element pairing a non-null expression with a nullable declaration specifier.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCapture extends SwiftPsiElement {
  @Nullable SwiftDeclarationSpecifier getDeclarationSpecifier();
  @NotNull SwiftExpression getExpression();
}
