/*
 * A clause that reports whether throws, rethrows or async is present, and gives the combined kind
 * as one value.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftAsyncThrowsKind;

import org.jetbrains.annotations.NotNull;

public interface SwiftAsyncThrowsClause extends SwiftPsiElement {
  boolean isThrows();
  boolean isRethrows();
  boolean isAsync();

  @NotNull
  SwiftAsyncThrowsKind getAsyncThrowsKind();
}
