package com.jetbrains.swift.symbols;

import org.jetbrains.annotations.NotNull;

/**
 * A parameter of a callable, closure or enum case.
 */
public interface SwiftParameterSymbol extends SwiftVariableSymbol, SwiftImplicitlyAccessible {
  /**
   * Has a default value, so callers may leave the argument out.
   */
  boolean isOptional();

  @NotNull
  SwiftParameterNameInfo getNameInfo();

  default boolean isVariadic() {
    SwiftVariableTypeInfo info = getTypeInfo();
    return info != null && info.isVariadic();
  }

  default boolean isInout() {
    SwiftVariableTypeInfo info = getTypeInfo();
    return info != null && info.isInout();
  }

  /** An {@code isolated} parameter of an actor type. */
  default boolean isIsolatedParameter() {
    return false;
  }

  @Override
  default boolean isReadOnly() {
    return !isInout();
  }
}
