/*
 * Generic parameter clause holding a non-null list of generic parameters and an optional
 * requirement clause attached to them.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftGenericParameterClause extends SwiftPsiElement {

  @NotNull
  List<SwiftGenericParameter> getGenericParameterList();

  @Nullable
  SwiftRequirementClause getRequirementClause();
}
