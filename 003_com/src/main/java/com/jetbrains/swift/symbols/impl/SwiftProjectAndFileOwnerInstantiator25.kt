/*
 * Each newInstance call returns a new LazyVariableInitializerInfo from its no-argument
 * constructor, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.symbols.impl.variable.LazyVariableInitializerInfo
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator25<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = LazyVariableInitializerInfo() as T
}
