/*
 * Objenesis instantiator whose newInstance runs the no-argument SwiftExtensionSymbolImpl
 * constructor and hands back the new object.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.typeDeclarations.SwiftExtensionSymbolImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftExtensionSymbolImplInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // Erased T means this cast does no runtime type check.
        @Suppress("UNCHECKED_CAST")
        return SwiftExtensionSymbolImpl() as T
    }
}
