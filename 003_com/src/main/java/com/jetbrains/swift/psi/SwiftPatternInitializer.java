/*
 * A pattern with an optional initializer, getter clause and modifier block, flags for observing
 * and computed, and a non-null list of the identifier patterns it binds.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftPatternInitializer extends SwiftModifiersOwner, SwiftVariablesOwner {
  @Override
  @Nullable SwiftImplicitGetterClause getImplicitGetterClause();
  @Nullable SwiftInitializer getInitializer();
  @Override
  @Nullable SwiftModifierBlock getModifierBlock();
  @NotNull SwiftPattern getPattern();
  boolean isObserving();
  boolean isComputed();
  @Override
  @NotNull
  List<SwiftIdentifierPattern> getVariables();
  /**
   * Takes a nullable initializer expression and returns a nullable expression.
   */
  @Nullable SwiftExpression setInitializer(@Nullable SwiftExpression initializer);
}
