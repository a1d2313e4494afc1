/*
 * Clause node that gives its attribute arguments as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftAttributeArgumentClause extends SwiftPsiElement {

  @NotNull
  List<SwiftAttributeArgument> getAttributeArgumentList();
}
