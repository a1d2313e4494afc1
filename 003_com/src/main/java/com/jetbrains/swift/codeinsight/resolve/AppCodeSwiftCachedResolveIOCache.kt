/*
 * Reads and writes cached Swift resolve results through a zip-backed cache keyed by SwiftContext.
 * Lookups go through getValue, which ends in readValue: it finds a "resolve.cache" entry in the
 * cache directory and deserializes it with one shared serializer. Per-file results come back as a
 * map from Int to reference results, and project-wide common-name results as a map of name maps. A
 * missing entry, a read failure or an unexpected type all give an empty map.
 */
package com.jetbrains.swift.codeinsight.resolve

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.zipcache.CidrZipBackedCache
import com.jetbrains.cidr.zipcache.CidrZipCacheUtil
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedReferenceResults
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveIOCache
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveResult
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveSerializer
import com.jetbrains.swift.psi.types.SwiftContext
import java.io.IOException
import java.nio.file.Path

class AppCodeSwiftCachedResolveIOCache : CidrZipBackedCache<SwiftContext, Any, Any>(
  "resolve_cache_" + version + ".zip",
  1
), SwiftCachedResolveIOCache {
  override fun getRelativePath(key: SwiftContext): Path? = SwiftResolveCacheBuilder.getRelativePath(key)

  override fun readValue(dir: VirtualFile, key: SwiftContext): Any? {
    val file = CidrZipCacheUtil.findFile(dir, "resolve.cache") ?: return null
    return try {
      // The lock guards the single shared serializer, so that one read's withContext(key) never
      // overlaps another's.
      synchronized(serializer) {
        serializer.withContext(key) {
          readFromStream(file.inputStream)
        }
      }
    }
    catch (e: IOException) {
      // A failed read counts as a cache miss.
      return null
    }
  }

  override fun loadFromDisk(project: Project, file: VirtualFile): Map<Int, SwiftCachedReferenceResults> {
    // The key is built from both file and project; if the cached value is absent or not a map, the
    // result is an empty map.
    val cacheKey = SwiftContext.of(file, project)
    @Suppress("UNCHECKED_CAST")
    return (getValue(cacheKey) as? Map<Int, SwiftCachedReferenceResults>)
           ?: emptyMap()
  }

  override fun loadCommonNamesCache(project: Project): Map<String, Map<QualifiedName, SwiftCachedResolveResult>> {
    // The key is built from the project alone, so there is one common-names entry per project.
    val cacheKey = SwiftContext.of(project)
    @Suppress("UNCHECKED_CAST")
    return getValue(cacheKey) as? Map<String, Map<QualifiedName, SwiftCachedResolveResult>>
           ?: emptyMap()
  }

  private val serializer = SwiftCachedResolveSerializer()

  companion object {
    // The getter recomputes the version on every access from the current Xcode instance.
    val version: String
      get() = Xcode.getInstance().buildVersionString + "_" + SwiftCachedResolveSerializer.VERSION
  }


  override suspend fun additionalInitialization(isFirstInitialization: Boolean): Boolean {
    return true
  }

  override fun getShouldBeTested(): Boolean {
    return false
  }
}
