/*
 * Declares the service contract for a writable zip-backed cache of Swift modules. It covers
 * reading and storing module content, invalidation, telling whether a file lies in the cache and
 * which SDK it belongs to, roots and relative paths, prebuilt-cache checks, module-loading
 * sessions, and project-model registration. The single implementation is obtained through the
 * service container.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.zipcache.CidrWritableZipCache
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCachedModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContentWithTimestamp
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId
import java.nio.file.Path

interface SwiftModuleIOCache : CidrWritableZipCache {
  fun readModule(module: SwiftModuleId): SwiftCachedModule?
  fun cacheModule(module: SwiftModuleId, content: SwiftModuleContentWithTimestamp, project: Project)
  fun invalidate(immediate: Boolean)
  fun clearCachesIfInvalidationMarkerExists()

  fun isInCache(file: VirtualFile): Boolean
  fun getSDKInfoByCachedFile(cachedFile: VirtualFile): SdkInfo
  fun getRoots(): List<VirtualFile>
  fun getRelativePathToRoot(file: VirtualFile): Path?

  fun checkPrebuiltCacheExists()
  fun hasPrebuiltCache(): Boolean

  fun startModuleLoadingSession()
  fun finishModuleLoadingSession()

  suspend fun registerInProjectModel(project: Project)

  companion object {
    // @JvmStatic lets Java call SwiftModuleIOCache.getInstance() directly, and service() looks up
    // the registered application-level implementation.
    @JvmStatic
    fun getInstance(): SwiftModuleIOCache = service()
  }
}
