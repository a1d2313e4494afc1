/*
 * Each newInstance call constructs a new SwiftModifierInfoImpl through its no-argument
 * constructor, for Objenesis.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftModifierInfoImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // Unchecked cast: a wrong T fails later, at the caller.
        @Suppress("UNCHECKED_CAST")
        return SwiftModifierInfoImpl() as T
    }
}
