/*
 * Marker expression node for colour literals, adding no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftColorLiteralExpression extends SwiftExpression {
}
