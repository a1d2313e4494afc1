/*
 * Marker node for an ellipsis, with no members beyond SwiftPsiElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftEllipsis extends SwiftPsiElement {
}
