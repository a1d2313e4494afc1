/*
 * Operator sign for the cast keyword that reports two flags: forced and conditional.
 */
package com.jetbrains.swift.psi;

public interface SwiftAsSign extends SwiftOperatorSign {

  boolean isForced();

  boolean isConditional();
}
