/*
 * Tree element for a raw value assignment, whose expression may be absent.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftRawValueAssignment extends SwiftPsiElement {

  @Nullable
  SwiftExpression getExpression();

}
