/*
 * Expression subtype for the super expression; it adds no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftSuperExpression extends SwiftExpression {
}
