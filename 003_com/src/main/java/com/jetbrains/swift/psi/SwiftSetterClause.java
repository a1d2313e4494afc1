package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Setter clause; the body and the new-value pattern are optional, but the implicit parameter set
 * is always present.
 */
public interface SwiftSetterClause extends SwiftModifierClause, SwiftDeclarationOwner {

  @NotNull
  SwiftAttributes getAttributes();

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftIdentifierPattern getIdentifierPattern();

  @NotNull
  SwiftImplicitParameterSet getImplicitParameterSet();

}
