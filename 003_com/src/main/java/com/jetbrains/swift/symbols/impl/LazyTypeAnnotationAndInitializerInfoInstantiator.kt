/*
 * Objenesis instantiator that creates each new instance by calling the no-argument
 * LazyTypeAnnotationAndInitializerInfo constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.LazyTypeAnnotationAndInitializerInfo

import org.objenesis.instantiator.ObjectInstantiator

class LazyTypeAnnotationAndInitializerInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    // T is erased, so a wrong T fails only later, at the caller.
    @Suppress("UNCHECKED_CAST")
    return LazyTypeAnnotationAndInitializerInfo() as T
  }
}
