/*
 * A pattern subtype that declares no members beyond the pattern contract.
 */
package com.jetbrains.swift.psi;

public interface SwiftEmptyPattern extends SwiftPattern {
}
