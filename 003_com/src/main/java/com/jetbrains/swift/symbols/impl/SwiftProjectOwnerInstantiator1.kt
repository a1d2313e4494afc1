/*
 * Each newInstance call returns a new SwiftDefaultSubstitutorInfo from its no-argument
 * constructor, cast unchecked to T.
 */
package com.jetbrains.swift.symbols.impl

import com.jetbrains.swift.codeinsight.resolve.cached.SwiftDefaultSubstitutorInfo
import org.objenesis.instantiator.ObjectInstantiator

class SwiftProjectOwnerInstantiator1<T> : ObjectInstantiator<T> {
  override fun newInstance(): T = SwiftDefaultSubstitutorInfo() as T
}
