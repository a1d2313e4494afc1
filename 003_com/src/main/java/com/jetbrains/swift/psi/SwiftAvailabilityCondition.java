/*
 * An availability condition that holds an optional argument clause and a flag marking it as
 * inverted.
 */
package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftAvailabilityCondition extends SwiftCondition
{
  @Nullable
  SwiftAvailabilityArgumentClause getAvailabilityArgumentClause();

  boolean isInverted();
}
