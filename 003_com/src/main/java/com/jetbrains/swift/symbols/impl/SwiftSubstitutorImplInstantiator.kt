/*
 * Constructs a new SwiftSubstitutorImpl with no arguments on every newInstance call and returns it
 * cast to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.psi.impl.types.substitution.SwiftSubstitutorImpl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftSubstitutorImplInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return SwiftSubstitutorImpl() as T
  }
}
