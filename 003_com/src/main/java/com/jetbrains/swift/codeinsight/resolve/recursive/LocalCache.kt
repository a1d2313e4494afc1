/*
 * A non-concurrent Cache on HashMaps that inherits the parent cache's local resolver. It stores
 * generic values in the master map for a kind.
 */
package com.jetbrains.swift.codeinsight.resolve.recursive

import com.intellij.openapi.project.Project
import java.util.HashMap

class LocalCache(top: Cache?, project: Project) : Cache(
  HashMap(), HashMap(), HashMap(), top?.localResolver, project
) {
  fun <K : Any, V : Any> putGenericValue(key: K, value: GenericValue<out V, *>, kind: CacheKind<V>) {
    getMasterCache<K, V>(kind).put(key, value)
  }
}
