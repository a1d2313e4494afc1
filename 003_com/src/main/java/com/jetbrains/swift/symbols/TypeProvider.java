/*
 * Functional interface mapping an element of type T to its Swift type, or null when none is
 * available.
 */
package com.jetbrains.swift.symbols;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface TypeProvider<T> {
  @Nullable
  SwiftType getType(@NotNull T element);
}
