package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

/**
 * A type alias ({@code typealias A<T> = B<T>}).
 */
public interface SwiftTypeAliasSymbol extends SwiftTypeSymbol {
  /** The aliased type, as written. */
  @NotNull
  SwiftType getTargetType();

  @NotNull
  @Override
  default java.util.List<SwiftGenericParameterSymbol> getEffectiveGenericParameters() {
    return com.jetbrains.swift.psi.impl.types.substitution.SwiftTypeAliasUtil.getEffectiveGenericParametersImpl(this);
  }
}
