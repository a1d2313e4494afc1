/*
 * A DocC symbol link holding one required reference element, any unparsed trailing text, and a
 * closed flag.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.NotNull;

public interface SwiftDoccSymbolReferenceLink extends SwiftPsiElement {

  @NotNull
  SwiftDoccSymbolReferenceElement getDoccSymbolReferenceElement();

  @NotNull
  String unparsedSuffix();

  boolean isClosed();
}
