/*
 * Operator sign subtype for a question sign; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftQuestionSign extends SwiftOperatorSign {
}
