/*
 * A capture that declares a name, made of an identifier and an initializer that are both always
 * present.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftCaptureVariable extends SwiftCapture, SwiftDeclarationOwner
{

  @NotNull
  SwiftCaptureIdentifier getCaptureIdentifier();

  @NotNull
  SwiftInitializer getInitializer();
}
