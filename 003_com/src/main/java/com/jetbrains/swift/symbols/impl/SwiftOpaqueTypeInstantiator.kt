/*
 * Objenesis factory that makes each SwiftOpaqueType through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.types.SwiftOpaqueType
import org.objenesis.instantiator.ObjectInstantiator

class SwiftOpaqueTypeInstantiator<T> : ObjectInstantiator<T> {
    /**
     * The unchecked cast requires T to be a supertype of SwiftOpaqueType.
     */
    override fun newInstance(): T = SwiftOpaqueType() as T
}
