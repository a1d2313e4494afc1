/*
 * Variable declaration statement built from pattern initializers, whose identifier patterns are
 * its variables. It reports whether it is constant, wrapped or an async let. setLet takes the new
 * let state and changes it in place, and addPatternInitializer inserts an initializer and returns
 * the inserted element.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftVariableDeclaration extends SwiftStatement,
                                                  SwiftMemberDeclaration,
                                                  SwiftDeclarationOwner,
                                                  SwiftAttributesHolder,
                                                  SwiftVariablesOwner {
  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @NotNull
  List<SwiftPatternInitializer> getPatternInitializerList();

  @Override
  @NotNull
  List<SwiftIdentifierPattern> getVariables();

  @Override
  @Nullable
  SwiftTypeDeclaration getContainingClass();

  boolean isConstant();

  boolean isWrapped();

  boolean isAsyncLet();

  void setLet(boolean let);

  @NotNull
  SwiftPatternInitializer addPatternInitializer(@NotNull SwiftPatternInitializer newElement);
}
