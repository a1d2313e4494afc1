/*
 * Unary operator expression subtype for prefix form, adding no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftPrefixExpression extends SwiftUnaryOperatorExpression {
}
