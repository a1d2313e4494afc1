/*
 * Supplies a new SwiftCachedClassType for Objenesis on each call, built from an empty string, null
 * and an empty list.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedClassType

import org.objenesis.instantiator.ObjectInstantiator

class SwiftCachedClassTypeInstantiator<T> : ObjectInstantiator<T> {
  @Suppress("UNCHECKED_CAST")
  override fun newInstance(): T = SwiftCachedClassType("", null, emptyList()) as T
}
