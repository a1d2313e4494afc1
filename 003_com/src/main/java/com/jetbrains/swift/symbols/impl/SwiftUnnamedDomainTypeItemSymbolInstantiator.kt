/*
 * Returns a newly constructed SwiftUnnamedDomainTypeItemSymbol, made by its no-argument
 * constructor, each time Objenesis calls newInstance.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.parameter.SwiftUnnamedDomainTypeItemSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftUnnamedDomainTypeItemSymbolInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // T is erased, so a wrong T shows up only as a later ClassCastException.
        @Suppress("UNCHECKED_CAST")
        return SwiftUnnamedDomainTypeItemSymbol() as T
    }
}
