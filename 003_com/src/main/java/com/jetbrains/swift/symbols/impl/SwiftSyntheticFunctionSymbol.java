package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A function the code insight adds to a type (an enum's {@code ==}, key-value observing methods of NSObject
 * subclasses); it navigates to its type.
 */
public class SwiftSyntheticFunctionSymbol extends SwiftFunctionSymbolImpl {
  public SwiftSyntheticFunctionSymbol(@NotNull SymbolProps props, @NotNull SwiftDeclarationKind declarationKind, @Nullable SwiftScope scope) {
    super(props, declarationKind, scope);
  }

  @Deprecated
  public SwiftSyntheticFunctionSymbol() {
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }

  @Nullable
  @Override
  public PsiElement locateDefinition(@NotNull Project project) {
    return new SwiftSymbolHolderVirtualPsiElement(this, project);
  }
}
