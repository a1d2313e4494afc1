/*
 * Marker node for an any-type expression; it adds nothing to SwiftExpression.
 */
package com.jetbrains.swift.psi;

public interface SwiftAnyTypeExpression extends SwiftExpression {
}
