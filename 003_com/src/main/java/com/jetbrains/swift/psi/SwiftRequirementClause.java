/*
 * Clause that lists its requirements as a never-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftRequirementClause extends SwiftPsiElement {
  @NotNull
  List<SwiftRequirement> getRequirementList();
}
