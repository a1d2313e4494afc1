/*
 * Three states a failable result can take: optional, implicitly unwrapped, or none.
 */
package com.jetbrains.swift.symbols;

public enum SwiftFailableStatus {
  optional,
  implicitlyUnwrapped,
  none
}
