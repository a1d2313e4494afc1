package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

import org.jetbrains.annotations.NotNull;

public interface SwiftImplicitGetterClause extends SwiftModifierClause {

  /**
   * Unlike in SwiftGetterClause, the code block here is never null.
   */
  @NotNull
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftFunctionResult getFunctionResult();
}
