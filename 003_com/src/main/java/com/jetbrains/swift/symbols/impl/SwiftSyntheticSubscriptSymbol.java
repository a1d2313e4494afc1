package com.jetbrains.swift.symbols.impl;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.jetbrains.swift.symbols.SwiftModifierInfo;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A subscript the code insight adds to every type (the key-path subscripts); the id tells the synthesized
 * subscripts of one type apart, since they share name and place.
 */
public class SwiftSyntheticSubscriptSymbol extends SwiftSubscriptSymbolImpl {
  @Nullable private transient Object myId;

  public SwiftSyntheticSubscriptSymbol(@NotNull SymbolProps props, @NotNull Object id, @NotNull SwiftModifierInfo modifiers) {
    super(props, modifiers);
    myId = id;
  }

  @Deprecated
  public SwiftSyntheticSubscriptSymbol() {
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

  @Override
  public boolean equals(Object o) {
    return super.equals(o) && Objects.equals(myId, ((SwiftSyntheticSubscriptSymbol)o).myId);
  }

  @Override
  public int hashCode() {
    return 31 * super.hashCode() + Objects.hashCode(myId);
  }
}
