/*
 * Marker expression node for image literals; it adds no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftImageLiteralExpression extends SwiftExpression {
}
