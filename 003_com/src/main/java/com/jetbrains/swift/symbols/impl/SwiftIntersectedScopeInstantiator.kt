/*
 * Lets Objenesis build SwiftIntersectedScope objects by calling their no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.SwiftIntersectedScope
import org.objenesis.instantiator.ObjectInstantiator

class SwiftIntersectedScopeInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The constructor runs, so field initializers apply to every new instance.
   */
  override fun newInstance(): T = SwiftIntersectedScope() as T
}
