/*
 * A block comment that exposes the symbol reference links written in it, as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftBlockComment extends SwiftComment {

  @NotNull
  List<SwiftDoccSymbolReferenceLink> getDoccSymbolReferenceLinkList();
}
