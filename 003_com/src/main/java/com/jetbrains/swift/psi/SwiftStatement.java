/*
 * Statement supertype whose replaceWithStatement puts another statement in this one's place,
 * returns it typed as the argument's own type, and may throw IncorrectOperationException.
 */
package com.jetbrains.swift.psi;

import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

@SuppressWarnings("unused")
public interface SwiftStatement extends SwiftPsiElement {
  @NotNull
  <S extends SwiftStatement> S replaceWithStatement(@NotNull S s, boolean allowShortening) throws IncorrectOperationException;
}
