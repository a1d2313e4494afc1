/*
 * Try operator element, reporting which of its variants appears in the source.
 */
package com.jetbrains.swift.psi;

public interface SwiftTryOperator extends SwiftPsiElement {

  /**
   * {@code try?}
   */
  boolean isSuppressedWithNull();

  /**
   * {@code try!}
   */
  boolean isDisabledErrorPropagation();

  boolean isThrowing();

}
