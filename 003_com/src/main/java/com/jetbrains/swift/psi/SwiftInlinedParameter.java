/*
 * A closure parameter subtype that adds no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftInlinedParameter extends SwiftClosureParameter {
}
