/*
 * Optional type element whose wrapped type is exposed, non-null, by two accessors.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftOptionalTypeElement extends SwiftTypeElement {
  @NotNull
  SwiftTypeElement getTypeElement();

  @NotNull
  SwiftTypeElement getComponent();
}
