/*
 * Memoizes request results per key and lets concurrent callers share one in-flight load.
 * cacheOrGet returns a cached value, or else joins or starts a future scheduled on
 * SourceKitRequestExecutor and waits on it with cancellation checks. drop cancels in-flight
 * futures, so results finishing afterwards are not stored.
 */
package com.jetbrains.swift.sourcekitd.handlers

import com.intellij.util.concurrency.FutureResult
import com.intellij.util.containers.CollectionFactory
import com.jetbrains.swift.sourcekitd.SourceKitRequestExecutor
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class SourceKitCache<K, V> {
  /**
   * Soft values may be collected under memory pressure, after which cacheOrGet recomputes them.
   */
  internal val cache: ConcurrentMap<K, V> = CollectionFactory.createConcurrentSoftMap()
  private val activeRequests = ConcurrentHashMap<K, FutureResult<V?>>()

  fun cacheOrGet(key: K, request: () -> V?): V? {
    return cache[key] ?: try {
      getOrSetFutureResult(key, request).invokeAndWait()
    }
    finally {
      // Runs even when waiting throws, so the next call schedules a fresh request. Null results
      // are never cached and are recomputed each time.
      dropRequest(key)
    }
  }

  // concurrent callers for the same key share one scheduled request
  private fun getOrSetFutureResult(key: K, request: () -> V?): FutureResult<V?> {
    return activeRequests.computeIfAbsent(key) {
      val future = FutureResult<V?>()
      try {
        SourceKitRequestExecutor.getInstance().scheduleRequest(future, useBoundedExecutor = true) {
          // The result is stored only when it is non-null and drop has not cancelled the future
          // meanwhile.
          request()?.also { if (!future.isCancelled) cache[key] = it }
        }
      }
      catch (e: Throwable) {
        // A scheduling failure reaches every waiter through the future.
        future.setException(e)
      }
      future
    }
  }

  private fun FutureResult<V?>.invokeAndWait() = SourceKitRequestExecutor.getInstance().waitFor(this, checkCancellation = true)

  private fun dropRequest(key: K) {
    activeRequests.remove(key)
  }

  fun drop(key: K) {
    cache.remove(key)
    activeRequests[key]?.cancel(true)
    activeRequests.remove(key)
  }

  fun drop() {
    cache.clear()
    activeRequests.values.forEach { it.cancel(true) }
    activeRequests.clear()
  }
}
