package com.jetbrains.swift.symbols;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Implemented by declarations that can declare generic parameters, such as functions.
 */
public interface SwiftGenericOwnerSymbol {
  @NotNull SwiftGenericParametersInfo getGenericParametersInfo();

  @NotNull List<SwiftGenericParameterSymbol> getGenericParameters();
}
