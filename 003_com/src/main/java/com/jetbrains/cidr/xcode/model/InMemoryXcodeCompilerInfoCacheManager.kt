/*
 * Keeps the compiler info cache only in memory: it is created lazily on first request, replaced by
 * a fresh instance on reset, and serializeCache does nothing.
 */
package com.jetbrains.cidr.xcode.model

import com.jetbrains.cidr.lang.workspace.compiler.CompilerInfoCache

class InMemoryXcodeCompilerInfoCacheManager : XcodeCompilerInfoCacheManager {

  private var cache: CompilerInfoCache? = null

  override fun getCompilerInfoCache(): CompilerInfoCache {
    val savedCache = cache
    if (savedCache == null) {
      val newCache = CompilerInfoCache()
      cache = newCache
      return newCache
    }
    return savedCache
  }

  override fun serializeCache() {}

  override fun reset() {
    cache = CompilerInfoCache()
  }
}
