/*
 * Marker PSI type with no members beyond those of SwiftPsiElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftMultilineParametersTag extends SwiftPsiElement {
}
