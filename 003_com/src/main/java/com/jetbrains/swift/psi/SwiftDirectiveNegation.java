/*
 * Directive condition for a negation, declaring no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftDirectiveNegation extends SwiftDirectiveCondition {
}
