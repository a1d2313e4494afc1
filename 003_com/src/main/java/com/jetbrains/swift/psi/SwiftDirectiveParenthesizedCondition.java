/*
 * Directive condition for a parenthesized condition; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftDirectiveParenthesizedCondition extends SwiftDirectiveCondition {
}
