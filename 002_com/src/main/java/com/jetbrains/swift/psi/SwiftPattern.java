package com.jetbrains.swift.psi;

/**
 * The base type for patterns; it declares no members of its own.
 */
public interface SwiftPattern extends SwiftPsiElement {
}
