/*
 * Every newInstance call builds a new TypeAnnotationAndInitializerInfo through its no-argument
 * constructor and returns it as T, unchecked.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.TypeAnnotationAndInitializerInfo

import org.objenesis.instantiator.ObjectInstantiator

class TypeAnnotationAndInitializerInfoInstantiator<T> : ObjectInstantiator<T> {
  override fun newInstance(): T {
    @Suppress("UNCHECKED_CAST")
    return TypeAnnotationAndInitializerInfo() as T
  }
}
