/*
 * Directive condition for a call form; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftDirectiveCall extends SwiftDirectiveCondition {
}
