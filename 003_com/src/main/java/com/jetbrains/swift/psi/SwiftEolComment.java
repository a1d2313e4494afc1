/*
 * An end-of-line comment that exposes the DocC symbol reference links inside it as a non-null
 * list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftEolComment extends SwiftComment {

  @NotNull
  List<SwiftDoccSymbolReferenceLink> getDoccSymbolReferenceLinkList();
}
