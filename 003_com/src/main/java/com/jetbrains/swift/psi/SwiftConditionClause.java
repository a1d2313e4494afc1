/*
 * Clause node that exposes its conditions as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftConditionClause extends SwiftPsiElement {

  @NotNull
  List<SwiftCondition> getConditionList();
}
