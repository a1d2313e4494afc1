/*
 * Conjunction directive condition that gives its operand conditions as a non-null list.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftDirectiveConjunction extends SwiftDirectiveCondition {
  @NotNull
  List<SwiftDirectiveCondition> getDirectiveConditionList();
}
