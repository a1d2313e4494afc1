/*
 * Holds three separate maps (types, mutability and resolve results) for the recursive resolver,
 * chosen by a CacheKind. Each cache also owns its own GenericResolverImpl, which is chained to an
 * optional previous resolver. Callers read with get and insert with cacheOrGet, which keeps
 * whichever value got there first. Concrete instances come from the companion factories, either as
 * a concurrent GlobalCache or as a LocalCache layered over another cache.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLog
import java.util.concurrent.ConcurrentMap

sealed class Cache(private val typeCache: MutableMap<Any, Any>,
                   private val mutabilityCache: MutableMap<Any, Any>,
                   private val resolveCache: MutableMap<Any, Any>,
                   previousResolver: GenericResolver?,
                   project: Project) {
  val localResolver: GenericResolver = GenericResolverImpl(previousResolver, project)

  /**
   * Returns null when the key is absent; the value is untyped, so callers must cast it to the
   * kind's value type.
   */
  open fun <K : Any, V : Any> get(key: K, kind: CacheKind<V>): Any? {
    return getMasterCache<K, V>(kind)[key]
  }

  /**
   * Returns the value already stored under key if there is one, otherwise stores and returns
   * value, so the caller must use the returned object rather than its own argument.
   */
  open fun <K : Any, V : Any> cacheOrGet(key: K, value: V, kind: CacheKind<V>): Any {
    val cache = getMasterCache<K, V>(kind)
    return cache.cacheOrGet(key, value)
  }

  protected fun <K : Any, V : Any> getMasterCache(kind: CacheKind<V>): MutableMap<K, Any> {
    @Suppress("UNCHECKED_CAST")
    return when (kind) {
      CacheKind.Type -> typeCache as MutableMap<K, Any>
      CacheKind.Mutability -> mutabilityCache as MutableMap<K, Any>
      is CacheKind.Resolve<*> -> resolveCache as MutableMap<K, Any>
      else -> LinkedHashMap<K, Any>().also {
        OCLog.LOG.error("Unexpected cache kind $kind")
      }
    }
  }

  /**
   * Empties all three maps; localResolver is not reset.
   */
  fun clear() {
    typeCache.clear()
    mutabilityCache.clear()
    resolveCache.clear()
  }

  /**
   * Replaces an entry in place; when assertions are enabled, it requires a non-concurrent map and
   * a key that is already present.
   */
  fun <K : Any, V : Any> override(key: K, value: V, kind: CacheKind<V>) {
    val cache = getMasterCache<K, V>(kind)

    assert(cache !is ConcurrentMap<*, *>)
    assert(cache[key] != null)
    cache[key] = value
  }

  protected fun <K : Any, V : Any> MutableMap<K, Any>.cacheOrGet(key: K, value: V): Any {
    // concurrent maps use the atomic putIfAbsent-based getOrPut
    return if (this is ConcurrentMap<K, Any>) getOrPut(key) { value } else getOrPut(key) { value }
  }

  companion object {
    @JvmStatic
    fun createConcurrentCache(project: Project): GlobalCache {
      return GlobalCache(project)
    }

    @JvmStatic
    fun createLocalCache(top: Cache?, project: Project): LocalCache {
      return LocalCache(top, project)
    }
  }
}
