/*
 * Reference element that resolves to label symbols.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftLabelSymbol;

public interface SwiftLabelReference extends SwiftReferenceElement<SwiftLabelSymbol> {
}
