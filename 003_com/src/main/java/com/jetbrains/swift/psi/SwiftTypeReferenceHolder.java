package com.jetbrains.swift.psi;

import com.jetbrains.swift.symbols.SwiftSymbol;

/**
 * A written reference to a type (a type element's name, an attribute qualifier, a primary
 * associated type); the qualifier is of the same kind as the holder.
 */
public interface SwiftTypeReferenceHolder<T extends SwiftTypeReferenceHolder<T>> extends SwiftQualifiedReferenceElement<T, SwiftSymbol> {
}
