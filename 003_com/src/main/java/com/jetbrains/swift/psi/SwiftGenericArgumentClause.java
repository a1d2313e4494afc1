/*
 * Generic argument clause that exposes both its type elements and matching SwiftType values.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftGenericArgumentClause extends SwiftTypeListContainer {
  @NotNull
  List<SwiftTypeElement> getTypeElementList();
  /**
   * Types as SwiftType values, next to the syntax elements that getTypeElementList returns.
   */
  @NotNull
  List<SwiftType> getTypes();
}
