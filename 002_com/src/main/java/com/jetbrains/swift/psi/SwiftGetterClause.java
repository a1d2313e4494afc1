/*
 * Explicit getter modifier clause with non-null attributes and an optional code block body.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftGetterClause extends SwiftModifierClause {

  @NotNull
  SwiftAttributes getAttributes();

  @Nullable
  SwiftCodeBlock getCodeBlock();

}
