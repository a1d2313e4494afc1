/*
 * Answers how two Swift precedence groups order against each other, and remembers every pair it
 * learns in a project-level concurrent map. compare returns SAME at once for identical groups.
 * Otherwise it looks the pair up, and on a miss it walks the lowerThan and higherThan links
 * transitively from both groups, recording each reachable pair in both directions. The map starts
 * again empty whenever the symbol tables' out-of-block modification tracker changes.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.components.ServiceManager
import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValue
import com.intellij.psi.util.CachedValueProvider
import com.intellij.psi.util.CachedValuesManager
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.HashSet
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.swift.symbols.SwiftOperatorPrecedence
import com.jetbrains.swift.symbols.SwiftPrecedenceGroupSymbol
import java.util.concurrent.ConcurrentMap

class SwiftOperatorPrecedenceCache(cachedValuesManager: CachedValuesManager, project: Project) {
  private val myCache: CachedValue<ConcurrentMap<Key, SwiftOperatorPrecedence.Order>>

  /**
   * Keys are ordered, so (A, B) and (B, A) are separate entries holding opposite orders.
   */
  private data class Key(val first: SwiftPrecedenceGroupSymbol, val second: SwiftPrecedenceGroupSymbol)

  init {
    myCache = cachedValuesManager.createCachedValue(
        {
          val map = ContainerUtil.newConcurrentMap<Key, SwiftOperatorPrecedence.Order>()
          val fileSymbolTablesCache = FileSymbolTablesCache.getInstance(project)
          val outOfBlockModificationTracker = fileSymbolTablesCache.outOfBlockModificationTracker
          CachedValueProvider.Result.create(map, outOfBlockModificationTracker)
        }, false)
  }

  companion object {
    fun getInstance(project: Project): SwiftOperatorPrecedenceCache {
      return ServiceManager.getService(project, SwiftOperatorPrecedenceCache::class.java)!!
    }
  }

  fun compare(first: SwiftPrecedenceGroupSymbol,
              second: SwiftPrecedenceGroupSymbol): SwiftOperatorPrecedence.Order {
    if (first == second) {
      return SwiftOperatorPrecedence.Order.SAME
    }

    val map = myCache.value
    return map[Key(first, second)] ?: calculateOrder(first, second, map)
  }

  private fun calculateOrder(first: SwiftPrecedenceGroupSymbol,
                             second: SwiftPrecedenceGroupSymbol,
                             cache: ConcurrentMap<Key, SwiftOperatorPrecedence.Order>): SwiftOperatorPrecedence.Order {
    // Both groups are walked because a relation may be declared on either side. For example, if
    // only second says higherThan first, Key(first, second) = LESS comes from the second walk.
    // Unrelated pairs return NONE, which is not stored and is recomputed on each call.
    traverseFrom(first, cache)
    traverseFrom(second, cache)
    return cache[Key(first, second)] ?: SwiftOperatorPrecedence.Order.NONE
  }

  private fun traverseFrom(root: SwiftPrecedenceGroupSymbol, cache: ConcurrentMap<Key, SwiftOperatorPrecedence.Order>) {
    val lower = HashSet<SwiftPrecedenceGroupSymbol>()
    val higher = HashSet<SwiftPrecedenceGroupSymbol>()

    // For example, if A is lowerThan B and B is lowerThan C, lower = {B, C}, so (A, C) = LESS and
    // (C, A) = MORE.
    traverse(root, lower, { it.lowerThan })
    traverse(root, higher, { it.higherThan })

    for (node in lower) {
      // putIfAbsent keeps the first order recorded for a pair, so a later walk or a concurrent
      // thread does not replace it.
      cache.putIfAbsent(Key(root, node), SwiftOperatorPrecedence.Order.LESS)
      cache.putIfAbsent(Key(node, root), SwiftOperatorPrecedence.Order.MORE)
    }

    for (node in higher) {
      cache.putIfAbsent(Key(root, node), SwiftOperatorPrecedence.Order.MORE)
      cache.putIfAbsent(Key(node, root), SwiftOperatorPrecedence.Order.LESS)
    }
  }

  private fun traverse(curr: SwiftPrecedenceGroupSymbol,
                       used: MutableSet<SwiftPrecedenceGroupSymbol>,
                       computeNext: (SwiftPrecedenceGroupSymbol) -> Collection<SwiftPrecedenceGroupReference>) {
    for (nextRef in computeNext(curr)) {
      val next = nextRef.resolve()
      // Unresolved references are skipped, and the used set stops recursion on cycles and on
      // groups reached twice.
      if (next != null && !used.contains(next)) {
        used.add(next)
        traverse(next, used, computeNext)
      }
    }
  }
}
