/*
 * Creates a new Swift3OperatorSymbol on each newInstance call, following the Objenesis
 * ObjectInstantiator contract.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class Swift3OperatorSymbolInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = Swift3OperatorSymbol() as T
}
