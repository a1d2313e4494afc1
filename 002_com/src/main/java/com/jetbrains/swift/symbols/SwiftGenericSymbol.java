/*
 * Type symbol that can be used unqualified and can check its constraints against a context type,
 * with an optional PSI element as context.
 */
package com.jetbrains.swift.symbols;

import com.intellij.psi.PsiElement;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftGenericSymbol extends SwiftTypeSymbol, SwiftImplicitlyAccessible {
  boolean checkConstraints(@NotNull SwiftType contextType, @Nullable PsiElement context);
}
