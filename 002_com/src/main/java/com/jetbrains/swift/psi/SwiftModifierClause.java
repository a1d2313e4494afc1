/*
 * Control-flow-owning clause identified by an optional keyword element.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public interface SwiftModifierClause extends SwiftControlFlowOwner {

  @Nullable
  PsiElement getKeyword();

}
