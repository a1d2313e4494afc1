package com.jetbrains.swift.psi;

import org.jetbrains.annotations.Nullable;

public interface SwiftClosureParameter extends SwiftParameter {
  /**
   * Narrows the owner to a closure expression, which may still be null.
   */
  @Nullable @Override SwiftClosureExpression getParameterOwner();
}
