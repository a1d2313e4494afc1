/*
 * Plain expression subtype that adds nothing beyond SwiftExpression.
 */
package com.jetbrains.swift.psi;

public interface SwiftUnknownHashExpression extends SwiftExpression {
}
