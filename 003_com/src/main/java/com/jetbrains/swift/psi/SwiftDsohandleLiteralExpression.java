/*
 * Marker expression node for the dsohandle literal; it adds no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftDsohandleLiteralExpression extends SwiftExpression {
}
