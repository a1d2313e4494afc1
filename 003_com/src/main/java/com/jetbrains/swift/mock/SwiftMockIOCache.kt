/*
 * A module IO cache that keeps nothing. Module reads miss, and caching, invalidation, registration
 * and loading-session hooks do nothing. It reports itself initialized, with no roots, no relative
 * paths and no prebuilt or zip cache, and only library module files count as cached. Asking for
 * SDK info, installing a zip or reading the download folder throws UnsupportedOperationException,
 * so callers must not reach those paths.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCachedModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContentWithTimestamp
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import java.nio.file.Path

class SwiftMockIOCache : SwiftModuleIOCache {
  override fun getSDKInfoByCachedFile(cachedFile: VirtualFile): SdkInfo {
    throw UnsupportedOperationException()
  }

  /**
   * Returns null for every id, so no module is ever read back, even one just passed to
   * cacheModule.
   */
  override fun readModule(module: SwiftModuleId): SwiftCachedModule? {
    return null
  }

  override fun cacheModule(module: SwiftModuleId, content: SwiftModuleContentWithTimestamp, project: Project) {

  }

  override fun invalidate(immediate: Boolean) {

  }

  override fun clearCachesIfInvalidationMarkerExists() {

  }

  /**
   * Decided by type alone; no path or root is consulted.
   */
  override fun isInCache(file: VirtualFile): Boolean {
    return file is SwiftLibraryModuleFile
  }

  override fun getRoots(): List<VirtualFile> {
    return emptyList()
  }

  override fun getRelativePathToRoot(file: VirtualFile): Path? {
    return null
  }

  override fun checkPrebuiltCacheExists() {
  }

  override fun hasPrebuiltCache(): Boolean {
    return false
  }

  override fun startModuleLoadingSession() {}
  override fun finishModuleLoadingSession() {}
  override fun initialize() {}
  override val isInitialized: Boolean
    get() = true

  override suspend fun registerInProjectModel(project: Project) {

  }

  /**
   * Typed Nothing, so a call never returns normally.
   */
  suspend fun installNewZip(zip: Path): Nothing = throw UnsupportedOperationException()
  fun needsToDownloadCache(): Boolean = false
  val downloadedFolder: Path get() = throw UnsupportedOperationException()
  val zipFileName: String? get() = null
  val zipCacheVersion: Int get() = -1
  override val zipCacheRoot: VirtualFile? get() = null
  val writableCacheRoot: VirtualFile? get() = null
}
