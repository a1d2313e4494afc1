/*
 * A per-project concurrent map held inside a CachedValue built by cacheWithSymbols, so the map
 * starts empty again whenever that cached value is recomputed. Every access re-reads the cached
 * value. getOrPut tolerates races by keeping whichever value was stored first.
 */
package com.jetbrains.swift.codeinsight.resolve.reference

import com.intellij.openapi.project.Project
import com.intellij.psi.util.CachedValue
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap
import org.jetbrains.annotations.TestOnly
import com.jetbrains.swift.utils.cacheWithSymbols

open class SwiftSymbolDependentCache<Key : Any, Value : Any>(val project: Project) {
  private val cacheValue: CachedValue<ConcurrentMap<Key, Value>> = cacheWithSymbols(project) {
    ConcurrentHashMap()
  }

  protected val cache: ConcurrentMap<Key, Value> get() = cacheValue.value

  operator fun get(key: Key) = cache[key]

  fun getOrPut(key: Key, defaultValue: () -> Value): Value {
    // Reads the map once, so the lookup and the insert hit the same instance even if the cached
    // value is recomputed in between.
    val cache = cache

    var value = cache[key]
    if (value == null) {
      // defaultValue may run on several threads at once; only the first stored result is kept, and
      // the losers return that one instead of their own.
      val newValue = defaultValue()
      value = cache.putIfAbsent(key, newValue)
      if (value == null) value = newValue
    }
    return value!!
  }

  fun putIfAbsent(key: Key, value: Value) = cache.putIfAbsent(key, value)

  fun remove(key: Key) {
    cache.remove(key)
  }

  @TestOnly
  fun clear() {
    cacheValue.value.clear()
  }
}
