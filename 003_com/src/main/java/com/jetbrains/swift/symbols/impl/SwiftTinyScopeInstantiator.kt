/*
 * Objenesis factory that makes each SwiftTinyScope through its no-argument constructor.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.SwiftTinyScope
import org.objenesis.instantiator.ObjectInstantiator

class SwiftTinyScopeInstantiator<T> : ObjectInstantiator<T> {
  /**
   * The unchecked cast requires T to be a supertype of SwiftTinyScope.
   */
  override fun newInstance(): T = SwiftTinyScope() as T
}
