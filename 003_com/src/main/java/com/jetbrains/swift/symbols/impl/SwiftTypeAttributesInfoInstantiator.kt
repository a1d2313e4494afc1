/*
 * Objenesis instantiator that makes every SwiftTypeAttributesInfo through its no-argument
 * constructor instead of skipping it.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.SwiftTypeAttributesInfo

import org.objenesis.instantiator.ObjectInstantiator

class SwiftTypeAttributesInfoInstantiator<T> : ObjectInstantiator<T> {
    override fun newInstance(): T {
        // The cast to erased T is unchecked, so a mismatch fails at the caller.
        @Suppress("UNCHECKED_CAST")
        return SwiftTypeAttributesInfo() as T
    }
}
