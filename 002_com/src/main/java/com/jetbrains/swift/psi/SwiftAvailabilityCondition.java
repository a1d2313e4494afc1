/*
 * Condition whose only own accessor is the non-null list of availability arguments.
 */
package com.jetbrains.swift.psi;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public interface SwiftAvailabilityCondition extends SwiftCondition {
  @NotNull List<SwiftAvailabilityArgument> getAvailabilityArgumentList();
}
