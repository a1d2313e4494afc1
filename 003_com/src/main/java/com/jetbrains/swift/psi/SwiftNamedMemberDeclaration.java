/*
 * Joins named element, member declaration and symbol declarator into one type, with the symbol
 * type bound to SwiftMemberSymbol or its subtypes.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftMemberSymbol;

public interface SwiftNamedMemberDeclaration<T extends SwiftMemberSymbol> extends SwiftNamedElement,
                                                                                  SwiftMemberDeclaration,
                                                                                  SwiftSymbolDeclarator<T> {
}
