/*
 * Pattern subtype for a wildcard pattern; it declares no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftWildcardPattern extends SwiftPattern {
}
