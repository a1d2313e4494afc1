/*
 * Implicitly unwrapped optional type element whose wrapped type is exposed, non-null, through two
 * accessors.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftImplicitlyUnwrappedOptionalTypeElement extends SwiftTypeElement {

  @NotNull
  SwiftTypeElement getTypeElement();

  @NotNull
  SwiftTypeElement getComponent();
}
