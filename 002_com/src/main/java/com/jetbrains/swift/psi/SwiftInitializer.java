/*
 * Initializer part of a declaration holding an optional value expression.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftInitializer extends SwiftPsiElement {

  @Nullable
  SwiftExpression getExpression();
}
