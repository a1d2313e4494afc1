/*
 * A project-wide Cache backed by three concurrent maps and with no parent resolver. Its overrides
 * only cast results back to V.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.project.Project
import java.util.concurrent.ConcurrentHashMap

class GlobalCache(project: Project) : Cache(
  ConcurrentHashMap(), ConcurrentHashMap(), ConcurrentHashMap(), null, project
) {
  override fun <K : Any, V : Any> get(key: K, kind: CacheKind<V>): V? {
    @Suppress("UNCHECKED_CAST")
    return super.get(key, kind) as V?
  }

  override fun <K : Any, V : Any> cacheOrGet(key: K, value: V, kind: CacheKind<V>): V {
    val cached = super.cacheOrGet(key, value, kind)
    @Suppress("UNCHECKED_CAST")
    return cached as V
  }
}
