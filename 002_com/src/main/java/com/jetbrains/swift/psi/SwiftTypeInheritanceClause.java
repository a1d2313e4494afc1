/*
 * Inheritance list after a type's name, giving both the written reference types and their
 * SwiftType list as a type-list container.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftTypeInheritanceClause extends SwiftTypeListContainer {

  @NotNull
  List<SwiftReferenceTypeElement> getReferenceTypeElementList();

  @Override
  @NotNull
  List<SwiftType> getTypes();

}
