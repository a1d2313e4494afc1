package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

/**
 * Pattern, where clause and initializer are all nullable and each needs a check.
 */
public interface SwiftCaseCondition extends SwiftCondition, SwiftDeclarationOwner {
  @Nullable SwiftPattern getPattern();
  @Nullable SwiftWhereClause getWhereClause();
  @Nullable SwiftInitializer getInitializer();
}
