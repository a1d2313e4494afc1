/*
 * Getter modifier clause whose async/throws clause override is nullable.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftGetterClause extends SwiftModifierClause {

  @Nullable
  @Override
  SwiftAsyncThrowsClause getAsyncThrowsClause();
}
