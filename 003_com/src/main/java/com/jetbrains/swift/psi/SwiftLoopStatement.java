/*
 * Base statement type for loops; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftLoopStatement extends SwiftStatement {
}
