package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * willSet clause; body and new-value pattern are optional, but the implicit willSet parameter is
 * always present.
 */
public interface SwiftWillSetClause extends SwiftModifierClause, SwiftDeclarationOwner {

  @NotNull
  SwiftAttributes getAttributes();

  @Nullable
  SwiftCodeBlock getCodeBlock();

  @Nullable
  SwiftIdentifierPattern getIdentifierPattern();

  @NotNull
  SwiftImplicitParameterWillSet getImplicitParameterWillSet();

}
