/*
 * Represents an initializer that a type gets without declaring it in source, optionally marked as
 * the default one. It has no generics, is neither async nor throwing, and runs in the default
 * execution context. Its definition is a virtual PSI wrapper around itself, and equality and
 * hashing add the parameter count to the base comparison.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.cidr.lang.symbols.DeepEqual;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;
import com.jetbrains.swift.symbols.SwiftExecutionContext;
import com.jetbrains.swift.symbols.SwiftGenericParametersInfo;
import com.jetbrains.swift.symbols.SwiftInitializerSymbol;
import com.jetbrains.swift.symbols.SwiftTypeSymbol;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftSyntheticInitializerSymbolImpl extends SwiftCallableSymbolImpl implements SwiftInitializerSymbol,
                                                                                          DeepEqual.Equality<SwiftSyntheticInitializerSymbolImpl> {
  private final boolean isDefaultInitializer;

  public SwiftSyntheticInitializerSymbolImpl(@NotNull SymbolProps props, boolean isDefaultInitializer) {
    super(props);

    this.isDefaultInitializer = isDefaultInitializer;
    // Synthetic initializers take no generic parameters, so the empty constant is set.
    setGenerics(SwiftGenericParametersInfo.EMPTY);
  }

  public boolean isDefaultInitializer() {
    return isDefaultInitializer;
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }

  @Nullable
  @Override
  public SwiftTypeSymbol getTargetClass() {
    return getContainingTypeSymbol();
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.initializer;
  }

  @Override
  public @Nullable PsiElement locateDefinition(@NotNull Project project) {
    // With no source declaration to return, each call builds a new wrapper that navigates through
    // the symbol itself.
    return new SwiftSymbolHolderVirtualPsiElement(this, project);
  }

  @Override
  public boolean equals(Object o) {
    // Symbols that are equal under the base comparison are told apart by arity: initializers with
    // zero and two parameters give counts 0 and 2, so they are not equal.
    return super.equals(o) && getParameterCount() == ((SwiftSyntheticInitializerSymbolImpl)o).getParameterCount();
  }

  private int getParameterCount() {
    return getSwiftDeclaredType().getDomain().itemCount();
  }

  @Override
  public int hashCodeExcludingOffset() {
    return Objects.hash(super.hashCodeExcludingOffset(), getParameterCount());
  }

  @Override
  public boolean deepEqualStep(@NotNull DeepEqual.Comparator c, @NotNull Object first, @NotNull Object second) {
    // Deep comparison is not supported for this type, so any call throws.
    throw new UnsupportedOperationException();
  }

  @Override
  public @NotNull SwiftAsyncThrowsKind getAsyncThrowsKind() {
    return SwiftAsyncThrowsKind.NONE;
  }

  @Override
  public @NotNull SwiftExecutionContext inferExecutionContext(@NotNull Project project) {
    return SwiftExecutionContext.DEFAULT;
  }
}
