/*
 * Marker node for a language version; it has no members.
 */
package com.jetbrains.swift.psi;

public interface SwiftLangVersion extends SwiftPsiElement {
}
