/*
 * Works out and remembers how two Swift precedence groups rank against each other by following the
 * groups each one lists through getHigherThan and getLowerThan, across as many steps as needed.
 * The public compare answers SAME for identical groups, then tries the project cache, then an
 * in-progress pending map, and only then infers a value. Inference writes each pair and its
 * reversed pair into pending, so nested comparisons of the same pair are answered from there. Only
 * the outermost call, the one that created pending, copies the results into the cache.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence.Order
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence.Order.*
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol

/**
 * IMPORTANT: this order comparator doesn't preserve SAME relation. That means that `result === SAME` guarantees equality,
 * but `result === something_else` it may be equal or it may not.
 */
@Service
class SwiftOperatorPrecedenceCache(project: Project) {
  private val cache = SwiftSymbolDependentCache<Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>, Order>(project)

  fun compare(first: SwiftPrecedenceGroupSymbol, second: SwiftPrecedenceGroupSymbol): Order {
    return compare(first, second, null)
  }

  private fun compare(first: SwiftPrecedenceGroupSymbol,
                      second: SwiftPrecedenceGroupSymbol,
                      pending: MutableMap<Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>, Order>?): Order {
    if (first == second) {
      return SAME
    }

    val key = first to second

    // A null pending marks the outermost call: it gets a fresh LinkedHashMap and the right to
    // write to the cache. Nested calls reuse the caller's map.
    return cache.get(key) ?: pending?.get(key) ?: inferMissingValue(key, pending ?: LinkedHashMap(), pending == null)
  }

  private fun inferMissingValue(key: Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>,
                     pending: MutableMap<Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>, Order>,
                     mayCacheNow: Boolean): Order {
    // The INCONSISTENT placeholder goes in before any recursion, so a cycle that comes back to
    // this pair stops at the pending lookup instead of looping. The set operator also stores the
    // inverse for the reversed pair.
    pending[key] = INCONSISTENT

    val keyHigher = key.first.followRelationshipsTo(key.second, pending)
    val keyInverseHigher = key.second.followRelationshipsTo(key.first, pending)?.inverse

    val newValue = when {
      // Both directions can give an answer. For example, if first reaches second as HIGHER while
      // second also reaches first as HIGHER (LOWER once inverted), the two disagree and the result
      // is INCONSISTENT. If neither direction finds a path, the result is NONE.
      keyHigher != null && keyInverseHigher != null && keyHigher != keyInverseHigher -> INCONSISTENT
      else -> keyHigher
        ?: keyInverseHigher
        ?: NONE
    }

    pending[key] = newValue

    if (mayCacheNow) {
      // putAllIfAbsent leaves any entries already in the cache unchanged.
      cache.putAllIfAbsent(pending)
    }

    return newValue
  }

  /** Note that this method won't return [Order.SAME]. */
  private fun SwiftPrecedenceGroupSymbol.followRelationshipsTo(
    other: SwiftPrecedenceGroupSymbol,
    pending: MutableMap<Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>, Order>
    ): Order? {
    // If a group this one is declared higher than is SAME as, or HIGHER than, other, then this
    // group is higher. The first such hit decides, and NONE or LOWER results are passed over.
    compareEachTo(getHigherThan(), other, pending).forEach {
      when (it) {
        SAME, HIGHER -> return HIGHER
        INCONSISTENT -> return INCONSISTENT
        else -> {}
      }
    }
    // This mirrors the loop above: being lower than something that is SAME as, or LOWER than,
    // other makes this group LOWER.
    compareEachTo(getLowerThan(), other, pending).forEach {
      when (it) {
        SAME, LOWER -> return LOWER
        INCONSISTENT -> return INCONSISTENT
        else -> {}
      }
    }
    return null
  }

  private fun compareEachTo(references: List<SwiftPrecedenceGroupReference>,
                            other: SwiftPrecedenceGroupSymbol,
                            pending: MutableMap<Pair<SwiftPrecedenceGroupSymbol, SwiftPrecedenceGroupSymbol>, Order>
  ): Sequence<Order> {
    // References that do not resolve are dropped. The sequence is lazy, so the caller's early
    // return stops any further comparisons.
    return references.asSequence()
      .mapNotNull { it.resolve() }
      .map { compare(it, other, pending) }
  }

  companion object {
    fun getInstance(project: Project) = project.service<SwiftOperatorPrecedenceCache>()
  }
}
