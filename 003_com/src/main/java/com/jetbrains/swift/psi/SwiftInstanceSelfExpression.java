/*
 * Reference expression for instance self; it adds no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftInstanceSelfExpression extends SwiftReferenceExpression {
}
