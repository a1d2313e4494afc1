/*
 * Objenesis factory that makes each SwiftExistentialType through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.types.SwiftExistentialType
import org.objenesis.instantiator.ObjectInstantiator

class SwiftExistentialTypeInstantiator<T> : ObjectInstantiator<T> {
    /**
     * The constructor runs, so field initializers apply to every new instance.
     */
    override fun newInstance(): T = SwiftExistentialType() as T
}
