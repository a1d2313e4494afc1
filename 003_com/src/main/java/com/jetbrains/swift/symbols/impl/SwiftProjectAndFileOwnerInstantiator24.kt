/*
 * Each newInstance call returns a new SwiftModuleTypeReference from its no-argument constructor,
 * cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftModuleTypeReference
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectAndFileOwnerInstantiator24<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftModuleTypeReference() as T
}
