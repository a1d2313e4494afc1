/*
 * A function type element with a required domain type, an optional image type and an optional
 * async/throws clause.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionTypeElement extends SwiftTypeElement {

  @Nullable
  SwiftAsyncThrowsClause getAsyncThrowsClause();
  @NotNull
  SwiftTypeElement getDomain();
  @Nullable
  SwiftTypeElement getImage();
}
