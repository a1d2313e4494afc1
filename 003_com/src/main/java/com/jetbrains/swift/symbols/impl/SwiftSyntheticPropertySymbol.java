/*
 * Marks a property symbol as synthetic and makes navigation land on a holder element built for the
 * symbol itself, since no source declaration backs it. Storage, modifiers and typing come from
 * SwiftPropertySymbolImpl unchanged.
 */
package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.symbols.SwiftModifierInfo;
import com.jetbrains.swift.symbols.SwiftVariableTypeInfo;
import com.jetbrains.swift.symbols.impl.variable.SwiftPropertySymbolImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A property the code insight adds to a type ({@code allCases} of a CaseIterable enum, {@code rawValue}).
 */
public class SwiftSyntheticPropertySymbol extends SwiftPropertySymbolImpl {
  public SwiftSyntheticPropertySymbol(@NotNull SymbolProps props, @NotNull SwiftModifierInfo modifiers, @Nullable SwiftVariableTypeInfo typeInfo) {
    super(props, modifiers, typeInfo);
  }

  @Deprecated
  public SwiftSyntheticPropertySymbol() {
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }

  @Nullable
  @Override
  public PsiElement locateDefinition(@NotNull Project project) {
    // Each call makes a new holder that wraps this symbol and the given project, instead of
    // looking up a source element.
    return new SwiftSymbolHolderVirtualPsiElement(this, project);
  }
}
