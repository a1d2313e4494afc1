/*
 * Implicit getter clause with a required code block and an optional function result.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftImplicitGetterClause extends SwiftModifierClause {

  @NotNull
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftFunctionResult getFunctionResult();
}
