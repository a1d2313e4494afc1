/*
 * Checks assignability between two types under a chosen variance, defaulting to covariant. It
 * keeps no state of its own: check returns the given state object unchanged when the types are
 * assignable, and null otherwise.
 */
package com.jetbrains.swift.psi.impl.types.sequence;

import com.jetbrains.swift.psi.impl.types.substitution.SwiftCovariance;
import com.jetbrains.swift.psi.types.SwiftContext;
import com.jetbrains.swift.psi.types.SwiftType;
import com.jetbrains.swift.psi.types.sequence.SwiftTypeCheckerWithVariance;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SwiftTypeAssignabilityChecker implements SwiftTypeCheckerWithVariance<Object> {

  @NotNull
  private final SwiftContext myContext;
  @NotNull
  private final SwiftCovariance myCovariance;

  public SwiftTypeAssignabilityChecker(@NotNull SwiftContext context) {
    this(context, SwiftCovariance.covariant);
  }

  public SwiftTypeAssignabilityChecker(@NotNull SwiftContext context, @NotNull SwiftCovariance covariance) {
    myContext = context;
    myCovariance = covariance;
  }

  @Override
  public @Nullable Object check(@NotNull SwiftType left, @NotNull SwiftType right, @NotNull Object state) {
    // A non-null result signals success; the state is passed through untouched.
    return myCovariance.checkAssignability(left, right, myContext) ? state : null;
  }

  @NotNull
  @Override
  public SwiftCovariance getVariance() {
    return myCovariance;
  }
}
