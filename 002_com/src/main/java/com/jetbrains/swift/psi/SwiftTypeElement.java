/*
 * Marker for syntax that writes out a type; it adds nothing to SwiftTypedElement.
 */
package com.jetbrains.swift.psi;

public interface SwiftTypeElement extends SwiftTypedElement {}
