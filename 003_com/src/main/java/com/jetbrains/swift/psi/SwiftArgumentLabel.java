package com.jetbrains.swift.psi;

/**
 * Marker type with no accessors of its own; everything comes from SwiftPsiElement.
 */
public interface SwiftArgumentLabel extends SwiftPsiElement {
}
