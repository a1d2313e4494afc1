/*
 * A type element that is also a platform error element; its attributes accessor is redeclared as
 * nullable.
 */
package com.jetbrains.swift.psi;

import com.intellij.psi.PsiErrorElement;

import org.jetbrains.annotations.Nullable;

public interface SwiftEmptyTypeElement extends SwiftTypeElement, PsiErrorElement {

  @Nullable
  @Override
  SwiftAttributes getAttributes();
}
