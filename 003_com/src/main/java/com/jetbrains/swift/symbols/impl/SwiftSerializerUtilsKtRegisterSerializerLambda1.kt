/*
 * Adapts a Kotlin factory function to Objenesis, so each newInstance call runs it once.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftSerializerUtilsKtRegisterSerializerLambda1<T>(private val instantiator: () -> T) : ObjectInstantiator<T> {
  override fun newInstance(): T = instantiator()
}
