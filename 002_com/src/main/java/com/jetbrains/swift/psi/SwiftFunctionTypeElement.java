/*
 * Function type element exposing its component type elements as a non-null list and an optional
 * throws clause.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface SwiftFunctionTypeElement extends SwiftTypeElement {

  @Nullable
  SwiftThrowsClause getThrowsClause();

  @NotNull
  List<SwiftTypeElement> getTypeElementList();
}
