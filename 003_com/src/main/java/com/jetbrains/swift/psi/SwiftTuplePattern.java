/*
 * Tuple pattern that exposes its items as a never-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftTuplePattern extends SwiftPattern {
  @NotNull
  List<SwiftTuplePatternItem> getTuplePatternItemList();
}
