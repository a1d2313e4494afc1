/*
 * Supplies new SwiftCachedSelfClassType objects through the Objenesis ObjectInstantiator contract.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedRegularSymbol
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedSelfClassType
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedSymbol

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedSelfClassTypeInstantiator<T> : ObjectInstantiator<T> {
  /**
   * Each call builds two distinct SwiftCachedRegularSymbol objects, each from null, null, -1 and
   * an empty list, and passes false between them. The result is cast to T without a runtime check.
   */
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftCachedSelfClassType(SwiftCachedRegularSymbol(null, null, -1, emptyList()) as SwiftCachedSymbol, false, SwiftCachedRegularSymbol(null, null, -1, emptyList()) as SwiftCachedSymbol) as T
}
