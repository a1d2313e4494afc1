/*
 * Tuple type, exposing both its written item elements and the SwiftType list required by
 * SwiftTypeListContainer.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftTupleTypeElement extends SwiftTypeElement, SwiftTypeListContainer {

  @NotNull
  List<SwiftTupleTypeItem> getTupleTypeItemList();

  @Override
  @NotNull
  List<SwiftType> getTypes();

}
