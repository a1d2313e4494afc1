/*
 * Else branch of an if statement, exposing a nested if statement and a code block, each of which
 * may be null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftElseClause extends SwiftPsiElement {

  @Nullable
  SwiftIfStatement getIfStatement();

  @Nullable
  SwiftCodeBlock getCodeBlock();
}
