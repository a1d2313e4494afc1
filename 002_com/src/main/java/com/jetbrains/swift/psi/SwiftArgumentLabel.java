package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

/**
 * Marker type with no accessors of its own; everything comes from SwiftReferenceElement.
 */
public interface SwiftArgumentLabel extends SwiftReferenceElement<SwiftSymbol> {
}
