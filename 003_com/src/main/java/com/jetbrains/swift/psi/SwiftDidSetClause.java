package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftDidSetClause extends SwiftModifierClause, SwiftDeclarationOwner {
  @NotNull SwiftAttributes getAttributes();
  @Nullable SwiftCodeBlock getCodeBlock();
  /**
   * The identifier pattern is nullable, but an implicit parameter is always returned.
   */
  @Nullable SwiftIdentifierPattern getIdentifierPattern();
  @NotNull SwiftImplicitParameterDidSet getImplicitParameterDidSet();
}
