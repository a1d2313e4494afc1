/*
 * Marker subtype of SwiftPostfixIfConfigExpression that adds no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftRootPostfixIfConfigExpression extends SwiftPostfixIfConfigExpression {
}
