/*
 * Directive condition for a flag, with no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftDirectiveFlag extends SwiftDirectiveCondition {
}
