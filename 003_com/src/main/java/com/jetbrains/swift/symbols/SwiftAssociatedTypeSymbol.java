package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

/**
 * An associated type of a protocol ({@code associatedtype Element: Equatable = Int}).
 */
public interface SwiftAssociatedTypeSymbol extends SwiftGenericSymbol {
  /** The default written after {@code =}; UNKNOWN where there is none. */
  @NotNull
  SwiftType getDefaultValue();
}
