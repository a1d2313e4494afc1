/*
 * Objenesis instantiator that gives each caller a new SwiftBuiltinProtocolImpl, made by its
 * no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftBuiltinProtocolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftBuiltinProtocolImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // Because of erasure, a mismatched T surfaces as a ClassCastException where the result is
        // used.
        @Suppress("UNCHECKED_CAST")
        return SwiftBuiltinProtocolImpl() as T
    }
}
