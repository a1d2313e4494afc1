/*
 * Functional callback that computes a non-null SwiftType for one given element.
 */
package com.jetbrains.swift.codeinsight.resolve;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface SwiftTypeComputer<Psi> {
  @NotNull
  SwiftType fun(@NotNull Psi psi);
}
