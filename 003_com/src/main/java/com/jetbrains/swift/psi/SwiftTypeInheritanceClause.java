/*
 * List of inherited types that can be edited by adding a supertype element, which returns the
 * inserted element, or by deleting one.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftTypeInheritanceClause extends SwiftTypeListContainer {
  @NotNull
  List<SwiftTypeElement> getTypeElementList();

  @NotNull
  SwiftTypeElement addSuperTypeElement(@NotNull SwiftTypeElement superTypeElement);

  void deleteSuperTypeElement(@NotNull SwiftTypeElement superTypeElement);
}
