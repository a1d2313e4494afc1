/*
 * Replays cached resolve results for a reference into a result processor from two lists, complete
 * results first and then incomplete ones. A null answer means some cached entry could not be
 * turned into a symbol result. shouldUse decides from the resolve cache mode whether the cache
 * applies.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.swift.codeinsight.resolve.SwiftSymbolResult
import com.jetbrains.swift.codeinsight.resolve.reference.SwiftResultProcessor
import com.jetbrains.swift.symbols.SwiftSymbol
import kotlin.Lazy

class SwiftCachedReferenceResults(val complete: List<SwiftCachedResolveResult>, val incomplete: List<SwiftCachedResolveResult>) {
  fun process(reference: SwiftResolvedTypeReference, processor: SwiftResultProcessor<in SwiftSymbol>): Boolean? {
    val context = reference.getSwiftContext().toLazyInclusionContext()
    val completeResult = processResults(processor, context, reference, complete)
    // Incomplete results run only when the complete pass returned true and the processor checks
    // types; a false from the complete pass is returned as it is.
    return if (completeResult == null) null else if (completeResult && processor.checkTypes) processResults(processor, context, reference, incomplete) else completeResult
  }

  private fun processResults(processor: SwiftResultProcessor<in SwiftSymbol>, context: Lazy<OCInclusionContext?>, reference: SwiftResolvedTypeReference, list: List<SwiftCachedResolveResult>): Boolean? {
    if (list.isEmpty()) return true
    val results: MutableList<SwiftSymbolResult<out SwiftSymbol>> = ArrayList()
    for (cachedSymbol in list) {
      val result = cachedSymbol.toSymbolResult(context, reference) ?: return null
      results.add(result)
    }
    return processor.process(results)
  }

  val shouldUse: Boolean
    get() = when (SwiftCachedResolveService.resolveCacheMode()) {
      0 -> false
      1 -> complete.isNotEmpty()
      else -> true
    }

}
