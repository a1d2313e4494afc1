/*
 * A type element that holds at most one nested type element, which getComponent returns or null.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftAnyTypeElement extends SwiftTypeElement
{

  @Nullable
  SwiftTypeElement getComponent();
}
