package com.jetbrains.swift.symbols.impl;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

/**
 * An associated type the code insight adds to a protocol of the standard library (e.g. {@code Element} of a
 * sequence protocol) where the interface does not spell it.
 */
public class SwiftSyntheticAssociatedTypeSymbol extends SwiftAssociatedTypeSymbolImpl {
  public SwiftSyntheticAssociatedTypeSymbol(@NotNull SymbolProps props, @NotNull SwiftType defaultValue) {
    super(props, defaultValue);
  }

  @Deprecated
  public SwiftSyntheticAssociatedTypeSymbol() {
  }

  @Override
  public boolean isSynthetic() {
    return true;
  }
}
