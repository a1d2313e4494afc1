package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

import org.jetbrains.annotations.Nullable;

/**
 * A declaration that may declare generic parameters and a where clause (types and callables).
 */
public interface SwiftGenericOwnerDeclaration<T extends SwiftSymbol> extends SwiftSymbolDeclarator<T> {
  @Nullable
  SwiftGenericParameterClause getGenericParameterClause();

  @Nullable
  SwiftRequirementClause getRequirementClause();
}
