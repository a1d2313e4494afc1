/*
 * Argument-name node that is a reference element typed by SwiftSymbol; it declares no members of
 * its own.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

public interface SwiftArgumentName extends SwiftReferenceElement<SwiftSymbol> {
}
