package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.Nullable;

/**
 * An associated type of a protocol ({@code associatedtype Element: Equatable = Int}).
 */
public interface SwiftAssociatedTypeSymbol extends SwiftGenericSymbol {
  /** The default written after {@code =}; null where there is none. */
  @Nullable
  SwiftType getDefaultValue();
}
