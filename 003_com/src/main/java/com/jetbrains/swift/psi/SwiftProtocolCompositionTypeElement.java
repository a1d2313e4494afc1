/*
 * Type element for a protocol composition that lists its written reference type elements and their
 * SwiftType values, neither list ever null.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftType;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftProtocolCompositionTypeElement extends SwiftTypeElement {
  @NotNull
  List<SwiftReferenceTypeElement> getReferenceTypeElementList();
  @NotNull
  List<SwiftType> getTypes();
}
