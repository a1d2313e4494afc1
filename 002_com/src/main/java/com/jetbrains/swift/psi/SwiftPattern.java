package com.jetbrains.swift.psi;

/**
 * The base type for patterns; the variables are the identifier patterns bound inside it.
 */
public interface SwiftPattern extends SwiftVariablesOwner {
}
