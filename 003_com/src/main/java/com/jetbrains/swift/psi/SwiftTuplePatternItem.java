/*
 * Tuple pattern item: a required sub-pattern, plus an optional name element and an optional name
 * string.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTuplePatternItem extends SwiftPsiElement {
  @NotNull
  SwiftPattern getPattern();
  @Nullable
  SwiftTuplePatternItemName getNameElement();
  @Nullable
  String getName();
}
