/*
 * Tuple type element, also a type list container, exposing its items as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftTupleTypeElement extends SwiftTypeElement, SwiftTypeListContainer {
  @NotNull
  List<SwiftTupleTypeItem> getItems();
}
