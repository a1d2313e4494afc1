/*
 * Gives Objenesis a new SwiftProtocolSymbolImpl on every newInstance call, built by its
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftProtocolSymbolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProtocolSymbolImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // Erasure leaves this cast unchecked, so a wrong T fails only at the use site.
        @Suppress("UNCHECKED_CAST")
        return SwiftProtocolSymbolImpl() as T
    }
}
