/*
 * Marker subtype of type element for placeholders, with no members of its own.
 */
package com.jetbrains.swift.psi;

public interface SwiftPlaceholderTypeElement extends SwiftTypeElement {
}
