/*
 * Fragment holding a non-null type element and computing a SwiftType, with actualType choosing
 * which form to compute.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public interface SwiftTypeFragment extends SwiftPsiElement {
  @NotNull
  SwiftTypeElement getTypeElement();

  @NotNull
  SwiftType getType(boolean actualType);
}
