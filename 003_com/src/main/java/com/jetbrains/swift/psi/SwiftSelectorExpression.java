/*
 * Expression subtype for selector expressions; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftSelectorExpression extends SwiftExpression {
}
