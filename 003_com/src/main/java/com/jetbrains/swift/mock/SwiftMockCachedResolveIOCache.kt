/*
 * Serves resolve caches from bytes held in memory rather than from disk. Per-file results come
 * from the saved map and the shared common-names cache from one byte array. Each is read back
 * through a single serializer inside a context built from the file and project, or from the
 * project alone. Either load yields an empty map when no bytes are held or when the stream reads
 * back as null.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedReferenceResults
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveIOCache
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveResult
import com.jetbrains.swift.codeinsight.resolve.cached.SwiftCachedResolveSerializer
import com.jetbrains.swift.psi.types.SwiftContext

internal class SwiftMockCachedResolveIOCache : SwiftCachedResolveIOCache {
  /**
   * Keeps insertion order and is keyed by the file whose per-reference results the bytes encode.
   */
  private val saved: MutableMap<VirtualFile, ByteArray> = LinkedHashMap()
  private var common: ByteArray? = null
  private val serializer: SwiftCachedResolveSerializer = SwiftCachedResolveSerializer(true)

  override fun loadFromDisk(project: Project, file: VirtualFile): Map<Int, SwiftCachedReferenceResults> {
    return saved[file]?.let { bytes ->
      serializer.withContext(SwiftContext.of(file, project)) {
        readFromStream(bytes.inputStream()) as Map<Int, SwiftCachedReferenceResults>?
      }
    } ?: emptyMap()
  }

  override fun loadCommonNamesCache(project: Project): Map<String, Map<QualifiedName, SwiftCachedResolveResult>> {
    return common?.let {
      serializer.withContext(SwiftContext.of(project)) {
        readFromStream(it.inputStream()) as Map<String, Map<QualifiedName, SwiftCachedResolveResult>>?
      }
    } ?: emptyMap()
  }
}
