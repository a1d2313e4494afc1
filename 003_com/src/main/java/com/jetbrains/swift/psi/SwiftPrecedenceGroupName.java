/*
 * Reference element whose target symbol type is SwiftPrecedenceGroupSymbol; it adds no members.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol;

public interface SwiftPrecedenceGroupName extends SwiftReferenceElement<SwiftPrecedenceGroupSymbol> {
}
