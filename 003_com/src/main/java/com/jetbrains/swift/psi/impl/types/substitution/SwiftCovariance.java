/*
 * Models a variance direction for type checks: checkAssignability tests param against arg in that
 * direction, and invert swaps covariant and contravariant while leaving invariant unchanged.
 */
package com.jetbrains.swift.psi.impl.types.substitution;

import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;

import org.jetbrains.annotations.NotNull;

public enum SwiftCovariance {
  covariant,
  contravariant,
  invariant;

  @NotNull
  public SwiftCovariance invert() {
    return switch (this) {
      case contravariant -> covariant;
      case covariant -> contravariant;
      case invariant -> invariant;
    };
  }

  /**
   * @return {@code true} if `param` and `arg` are {@code this}-compatible types.
   */
  public boolean checkAssignability(@NotNull SwiftType param, @NotNull SwiftType arg, @NotNull SwiftContext context) {
    // Contravariant only swaps the operands of the covariant test, while invariant needs the two
    // types equal in the context rather than assignable.
    return switch (this) {
      case covariant -> param.isAssignableFrom(arg, context);
      case contravariant -> arg.isAssignableFrom(param, context);
      case invariant -> param.equalsInContext(arg, context);
    };
  }
}
