/*
 * Marker node for a platform version, with no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftPlatformVersion extends SwiftPsiElement {
}
