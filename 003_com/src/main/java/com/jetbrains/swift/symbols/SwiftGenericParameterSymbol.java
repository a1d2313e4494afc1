package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A generic parameter ({@code <T: Proto>}) of a type, function, initializer or subscript.
 */
public interface SwiftGenericParameterSymbol extends SwiftGenericSymbol {
  /**
   * The constraints written in the clause ({@code T: A & B}); the where-clause requirements are in the owner's
   * {@link SwiftGenericParametersInfo}.
   */
  @NotNull
  List<SwiftType> getConstraints();

  /** A parameter pack ({@code each T}). */
  default boolean isPack() {
    return false;
  }
}
