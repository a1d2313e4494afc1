/*
 * Clause node that gives its availability arguments as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftAvailabilityArgumentClause extends SwiftPsiElement {
  @NotNull
  List<SwiftAvailabilityArgument> getAvailabilityArgumentList();
}
