/*
 * Each newInstance call constructs a fresh SwiftTypeAliasSymbolImpl for Objenesis through its
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftTypeAliasSymbolImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // The unchecked cast defers any type mismatch to the caller.
        @Suppress("UNCHECKED_CAST")
        return SwiftTypeAliasSymbolImpl() as T
    }
}
