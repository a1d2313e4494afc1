package com.jetbrains.swift.psi;

public interface SwiftOptionalPattern extends SwiftPattern {
  /** The pattern before the `?`. */
  @org.jetbrains.annotations.Nullable
  SwiftPattern getPattern();
}
