package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.types.SwiftClassType;

import org.jetbrains.annotations.Nullable;

/**
 * An enum declaration.
 */
public interface SwiftEnumSymbol extends SwiftTypeSymbol {
  /**
   * The raw type ({@code enum E: Int}); null for an enum without raw values.
   */
  @Nullable
  SwiftClassType getRawValueType();

  default boolean hasRawValue() {
    return getRawValueType() != null;
  }
}
