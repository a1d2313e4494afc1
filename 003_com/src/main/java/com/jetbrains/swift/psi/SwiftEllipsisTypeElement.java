/*
 * A type element built from an ellipsis and a component type; both parts are always present.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftEllipsisTypeElement extends SwiftTypeElement {
  @NotNull
  SwiftEllipsis getEllipsis();

  @NotNull
  SwiftTypeElement getComponent();
}
