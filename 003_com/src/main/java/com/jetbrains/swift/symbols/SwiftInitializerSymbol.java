package com.jetbrains.swift.symbols;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An initializer ({@code init}, {@code init?}, {@code init!}).
 */
public interface SwiftInitializerSymbol extends SwiftCallableSymbol {
  /**
   * The type the initializer creates; null where it stands outside a type.
   */
  @Nullable
  default SwiftTypeSymbol getTargetClass() {
    return getContainingTypeSymbol();
  }

  @NotNull
  default SwiftFailableStatus getFailableStatus() {
    return SwiftFailableStatus.none;
  }

  default boolean isFailable() {
    return getFailableStatus() != SwiftFailableStatus.none;
  }

  /**
   * The initializer's keyword as written: {@code init}, {@code init?} or {@code init!}.
   */
  @NotNull
  default String getInitializerName() {
    return switch (getFailableStatus()) {
      case optional -> "init?";
      case implicitlyUnwrapped -> "init!";
      case none -> "init";
    };
  }

  default boolean isConvenience() {
    return hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.CONVENIENCE);
  }

  default boolean isRequired() {
    return hasSwiftDeclarationSpecifier(SwiftDeclarationSpecifiers.REQUIRED);
  }

  @Override
  default boolean hasImplicitSelfParameter() {
    return false;
  }
}
