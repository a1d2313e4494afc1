/*
 * Stores a subscript declaration as a callable symbol whose extra state is its modifier info,
 * which getModifiers returns as is. The declaration kind is always subscript.
 */
package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.codeinsight.resolve.SwiftScope;
import com.jetbrains.swift.psi.SwiftDeclarationKind;
import com.jetbrains.swift.symbols.*;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A subscript: its declared type is {@code (params) -> Element}; the accessors are in its modifiers.
 */
public class SwiftSubscriptSymbolImpl extends SwiftCallableSymbolImpl implements SwiftSubscriptSymbol {
  /**
   * This starts as EMPTY, so an instance made through the no-argument constructor still returns
   * non-null modifiers.
   */
  @NotNull private SwiftModifierInfo myModifiers = SwiftModifierInfo.EMPTY;
  public SwiftSubscriptSymbolImpl(@NotNull SymbolProps props, @NotNull SwiftModifierInfo modifiers) {
    super(props);
    myModifiers = modifiers;
  }

  @Deprecated
  public SwiftSubscriptSymbolImpl() {
  }

  @NotNull
  @Override
  public SwiftDeclarationKind getDeclarationKind() {
    return SwiftDeclarationKind.subscript;
  }

  @NotNull
  @Override
  public SwiftModifierInfo getModifiers() {
    return myModifiers;
  }
}
