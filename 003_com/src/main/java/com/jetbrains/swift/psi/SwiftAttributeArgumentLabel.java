/*
 * Marker node for an attribute argument label; it has no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftAttributeArgumentLabel extends SwiftPsiElement {
}
