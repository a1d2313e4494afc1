/*
 * Expression subtype for a wildcard expression; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftWildcardExpression extends SwiftExpression {
}
