/*
 * Expression node that declares no members beyond those of SwiftExpression.
 */
package com.jetbrains.swift.psi;

public interface SwiftUnknownDirectiveExpression extends SwiftExpression {
}
