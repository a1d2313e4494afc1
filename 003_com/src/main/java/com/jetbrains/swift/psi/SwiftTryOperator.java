/*
 * Try operator element that reports its SwiftTryKind and answers three boolean flag queries
 * through its implementation.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftTryOperator extends SwiftPsiElement {
  boolean isDisabledErrorPropagation();

  boolean isThrowing();

  boolean isSuppressedWithNull();

  @NotNull
  SwiftTryKind getKind();
}
