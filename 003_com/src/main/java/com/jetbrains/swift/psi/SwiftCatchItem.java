/*
 * A catch item whose pattern and where clause may both be absent, with a flag marking a default
 * catch.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftCatchItem extends SwiftPatternItem
{

  @Nullable
  @Override
  SwiftPattern getPattern();

  @Nullable
  @Override
  SwiftWhereClause getWhereClause();

  boolean isDefaultCatch();
}
