/*
 * Builds SwiftClassSymbolImpl objects for Objenesis by invoking the no-argument constructor on
 * every newInstance call.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftClassSymbolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftClassSymbolImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // The cast to erased T is unchecked, so a mismatch fails only at the caller.
        @Suppress("UNCHECKED_CAST")
        return SwiftClassSymbolImpl() as T
    }
}
