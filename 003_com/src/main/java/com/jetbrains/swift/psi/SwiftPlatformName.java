/*
 * Marker node for a platform name, with no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftPlatformName extends SwiftPsiElement {
}
