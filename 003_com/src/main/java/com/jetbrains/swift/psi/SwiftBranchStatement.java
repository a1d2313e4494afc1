/*
 * Marker statement type for branch statements, adding nothing to SwiftStatement.
 */
package com.jetbrains.swift.psi;

public interface SwiftBranchStatement extends SwiftStatement {
}
