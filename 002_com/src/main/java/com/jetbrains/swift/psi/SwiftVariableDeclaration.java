/*
 * Declaration statement for stored variables or constants; one declaration can bind several
 * identifier patterns through its initializer list, and its containing type may be null.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftVariableDeclaration extends SwiftStatement, SwiftMemberDeclaration, SwiftDeclarationOwner, SwiftAttributesHolder {

  @Override
  @NotNull
  SwiftAttributes getAttributes();

  @NotNull
  List<SwiftPatternInitializer> getPatternInitializerList();

  @NotNull
  List<SwiftIdentifierPattern> getVariables();

  @Override
  @Nullable
  SwiftTypeDeclaration getContainingClass();

  boolean isConstant();

  boolean isStatic();

  void setLet(boolean isLet);
}
