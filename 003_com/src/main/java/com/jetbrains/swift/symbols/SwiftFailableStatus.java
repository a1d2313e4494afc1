package com.jetbrains.swift.symbols;

/**
 * Whether an initializer's result may be absent: optional ({@code init?}), implicitly unwrapped ({@code init!}),
 * or never.
 */
public enum SwiftFailableStatus {
  optional,
  implicitlyUnwrapped,
  none
}
