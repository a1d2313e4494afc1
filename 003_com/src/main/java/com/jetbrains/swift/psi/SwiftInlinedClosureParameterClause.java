/*
 * Clause that holds inlined closure parameters as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftInlinedClosureParameterClause extends SwiftPsiElement {

  @NotNull
  List<SwiftInlinedParameter> getInlinedParameterList();
}
