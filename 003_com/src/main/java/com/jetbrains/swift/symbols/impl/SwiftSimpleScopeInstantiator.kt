/*
 * Lets Objenesis build SwiftSimpleScope objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.SwiftSimpleScope
import org.objenesis.instantiator.ObjectInstantiator

class SwiftSimpleScopeInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftSimpleScope() as T
}
