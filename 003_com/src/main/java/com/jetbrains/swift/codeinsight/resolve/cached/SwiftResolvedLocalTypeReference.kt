/*
 * A local type reference that can answer resolution from cached results instead of resolving
 * again.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.swift.codeinsight.resolve.reference.SwiftLocalTypeReferenceImpl
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.psi.SwiftTypeReferenceHolder
import com.jetbrains.swift.psi.types.SwiftContext
import com.jetbrains.swift.symbols.SwiftSymbol

internal class SwiftResolvedLocalTypeReference(refHolder: SwiftTypeReferenceHolder<*>,
                                               override val results: SwiftCachedReferenceResults
) : SwiftLocalTypeReferenceImpl(refHolder), SwiftResolvedTypeReference {

  /**
   * Cached results are tried only when shouldUse is set; a null from process means the cache gave
   * no answer, so normal resolution from the superclass runs instead.
   */
  override fun doMultiResolve(resultProcessor: SwiftResultProcessor<in SwiftSymbol>): Boolean {
    if (results.shouldUse) {
      return results.process(this, resultProcessor) ?: super.doMultiResolve(resultProcessor)
    }
    else {
      return super.doMultiResolve(resultProcessor)
    }
  }

  /**
   * The Swift context is built from this reference's own context.
   */
  override fun getSwiftContext(): SwiftContext {
    return SwiftContext.of(context)
  }
}
