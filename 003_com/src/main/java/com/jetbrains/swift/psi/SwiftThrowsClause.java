package com.jetbrains.swift.psi;

/**
 * The older `throws`/`rethrows` clause of a declaration.
 */
public interface SwiftThrowsClause extends SwiftPsiElement {
  boolean isThrows();

  boolean isRethrows();
}
