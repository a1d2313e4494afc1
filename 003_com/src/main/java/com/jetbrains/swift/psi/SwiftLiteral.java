/*
 * A literal expression with a declared nominal type that is compared against its actual type to
 * detect implicit conversion.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.psi.types.SwiftPlace;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public interface SwiftLiteral extends SwiftExpression {

  @NotNull SwiftType getNominalType();

  /**
   * Compares the nominal type with getType() in this literal's own place. If nominal type A and
   * actual type B are unequal there, the result is true; if they match, it is false.
   */
  default boolean isImplicitlyConverted() {
    SwiftType actualType = getType();
    SwiftType nominalType = getNominalType();
    return !nominalType.equalsInContext(actualType, SwiftPlace.of(this));
  }
}
