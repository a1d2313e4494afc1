/*
 * Creates a new SwiftGlobalVariableSymbolImpl for Objenesis on every call by running its
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.SwiftGlobalVariableSymbolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftGlobalVariableSymbolImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // Because the cast is unchecked, errors from a wrong T appear only where the result is
        // used.
        @Suppress("UNCHECKED_CAST")
        return SwiftGlobalVariableSymbolImpl() as T
    }
}
