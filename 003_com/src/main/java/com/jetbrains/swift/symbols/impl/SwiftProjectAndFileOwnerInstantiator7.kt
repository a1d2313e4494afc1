/*
 * Returns a new Swift3OperatorSymbol on each call, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator7<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = Swift3OperatorSymbol() as T
}
