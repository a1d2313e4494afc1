/*
 * Interpolated string segment, giving access to its embedded expressions as a list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftStringInterpolation extends SwiftPsiElement {

  @NotNull
  List<SwiftExpression> getExpressionList();

}
