/*
 * Callable reference element for an operator sign, resolving to a SwiftSymbol.
 */
package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

public interface SwiftOperatorSignReference extends SwiftCallableReferenceElement<SwiftSymbol>
{
}
