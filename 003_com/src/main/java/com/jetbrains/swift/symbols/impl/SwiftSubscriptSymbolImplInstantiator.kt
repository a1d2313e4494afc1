/*
 * Objenesis instantiator that returns a new SwiftSubscriptSymbolImpl from the no-argument
 * constructor on each newInstance.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftSubscriptSymbolImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // T is erased, so no check happens here.
        @Suppress("UNCHECKED_CAST")
        return SwiftSubscriptSymbolImpl() as T
    }
}
