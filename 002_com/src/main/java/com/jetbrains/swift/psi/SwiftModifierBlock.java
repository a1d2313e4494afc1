/*
 * Block holding a non-null list of modifier clauses, an observing flag and an optional code block.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftModifierBlock extends SwiftPsiElement {
  @NotNull
  List<SwiftModifierClause> getModifierClauseList();

  boolean isObserving();

  @Nullable
  SwiftCodeBlock getCodeBlock();
}
