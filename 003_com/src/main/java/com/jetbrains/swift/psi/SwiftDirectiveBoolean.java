/*
 * Directive condition for a boolean; it has no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftDirectiveBoolean extends SwiftDirectiveCondition {
}
