/*
 * A pattern item that holds an optional pattern and an optional where clause.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftPatternItem extends SwiftPsiElement {
  @Nullable SwiftPattern getPattern();
  @Nullable SwiftWhereClause getWhereClause();
}
