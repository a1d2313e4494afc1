/*
 * Condition formed from an expression; it declares no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftExpressionCondition extends SwiftCondition {
}
