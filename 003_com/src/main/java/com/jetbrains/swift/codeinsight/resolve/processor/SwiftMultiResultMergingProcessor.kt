package com.jetbrains.swift.codeinsight.resolve.processor

import com.intellij.psi.ResolveState
import com.jetbrains.swift.psi.types.SwiftPlace
import com.jetbrains.swift.symbols.SwiftSymbol

/**
 * [SwiftMergingProcessor] that keeps processing until all sub-processors stop accepting elements
 * (sub-processors that stop are dropped from further calls).
 */
class SwiftMultiResultMergingProcessor<T : SwiftSymbol>(name: String?,
                                                        context: SwiftPlace,
                                                        vararg processors: SwiftAbstractResolverProcessor<out T>)
  : SwiftMergingProcessor<T>(name, context, *processors) {

  /**
   * This is a separate copy of the vararg. The parent still holds every processor, so results from
   * dropped ones still reach getResults.
   */
  private val unfinishedProcessors: MutableList<SwiftAbstractResolverProcessor<out T>> = processors.toMutableList()

  override fun processImpl(symbol: T, state: ResolveState): Boolean {
    // `removeIf` calls process on each remaining processor, unlike the parent's short-circuiting
    // `all`.
    unfinishedProcessors.removeIf { !it.process(symbol, state) }
    // With zero processors the first call already returns false.
    return unfinishedProcessors.isNotEmpty()
  }
}
