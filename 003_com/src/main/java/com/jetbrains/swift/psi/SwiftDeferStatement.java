/*
 * Marker statement type for defer, adding nothing to SwiftStatement.
 */
package com.jetbrains.swift.psi;

public interface SwiftDeferStatement extends SwiftStatement {
}
