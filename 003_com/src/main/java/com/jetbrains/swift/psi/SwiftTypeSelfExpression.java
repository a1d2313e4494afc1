/*
 * Expression subtype for a type-self expression, adding no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftTypeSelfExpression extends SwiftExpression {
}
