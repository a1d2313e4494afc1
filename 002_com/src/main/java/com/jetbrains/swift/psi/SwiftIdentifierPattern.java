/*
 * Marker type for a pattern that is also a variable.
 */
package com.jetbrains.swift.psi;

public interface SwiftIdentifierPattern extends SwiftPattern, SwiftVariable {
}
