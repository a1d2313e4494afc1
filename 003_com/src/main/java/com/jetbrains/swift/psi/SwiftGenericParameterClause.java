/*
 * Clause holding generic parameters and primary associated types, each exposed as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftGenericParameterClause extends SwiftPsiElement {

  @NotNull
  List<SwiftGenericParameter> getGenericParameterList();

  @NotNull
  List<SwiftPrimaryAssociatedType> getPrimaryAssociatedTypeList();
}
