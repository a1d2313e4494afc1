/*
 * An implicit member expression subtype that adds no members and inherits name and qualifier
 * handling.
 */
package com.jetbrains.swift.psi;

public interface SwiftImplicitSelfExpression extends SwiftImplicitMemberExpression {
}
