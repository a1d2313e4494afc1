/*
 * Directive condition for a disjunction; unlike the conjunction, it exposes no operand list.
 */
package com.jetbrains.swift.psi;

public interface SwiftDirectiveDisjunction extends SwiftDirectiveCondition {
}
