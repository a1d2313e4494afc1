package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftMetaTypeElement extends SwiftTypeElement {

  /**
   * The type whose metatype this is; never null.
   */
  @NotNull
  SwiftTypeElement getTypeElement();
}
