/*
 * A case item that pairs a required pattern with an optional where clause and owns the
 * declarations it binds.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftCaseItem extends SwiftDeclarationOwner, SwiftPatternItem
{

  @NotNull
  @Override
  SwiftPattern getPattern();

  @Nullable
  @Override
  SwiftWhereClause getWhereClause();
}
