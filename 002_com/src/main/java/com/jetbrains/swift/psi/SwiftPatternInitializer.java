/*
 * Pattern with an optional initializer, implicit getter or modifier block, and flags for computed
 * and observing forms. The identifier patterns it binds come as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftPatternInitializer extends SwiftPsiElement {

  @Nullable
  SwiftImplicitGetterClause getImplicitGetterClause();

  @Nullable
  SwiftInitializer getInitializer();

  @Nullable
  SwiftModifierBlock getModifierBlock();

  @NotNull
  SwiftPattern getPattern();

  boolean isObserving();

  boolean isComputed();

  @NotNull
  List<SwiftIdentifierPattern> getVariables();
}
