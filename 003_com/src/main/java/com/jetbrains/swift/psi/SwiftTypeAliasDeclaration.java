package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftTypeAliasSymbol;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftTypeAliasDeclaration extends SwiftStatement, SwiftNamedMemberDeclaration<SwiftTypeAliasSymbol>, SwiftDeclarationOwner, SwiftAttributesHolder {

  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @Nullable
  SwiftGenericParameterClause getGenericParameterClause();

  /**
   * May be null, so the aliased type can be absent; check before reading it.
   */
  @Nullable
  SwiftTypeAssignment getTypeAssignment();

}
