/*
 * Stores Swift module contents in an on-disk cache made of a writable directory and an optional
 * prebuilt zip-backed root, and exposes that cache to projects. The zip-backed base class handles
 * reads and writes: it asks getRelativePath for each module id's location, then calls writeValue
 * or readValue, which pass the work to a module reader/writer. The cache roots are announced to
 * each project as an additional library. The nested Initializer runs service initialization, then
 * the zip cache download, then project registration, in that order.
 */
package com.jetbrains.swift.codeinsight.resolve.module.iocache

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.application.writeAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.AdditionalLibraryRootsListener
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.symbols.symtable.building.RequiredForCidrSmartMode
import com.jetbrains.cidr.zipcache.CidrWritableZipBackedCache
import com.jetbrains.cidr.zipcache.ensureCidrZipCachesDownloaded
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.codeinsight.resolve.module.SwiftCachedModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFile
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleContentWithTimestamp
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleId
import java.nio.file.Path

abstract class SwiftModuleIOCacheImpl(
  version: String
) : CidrWritableZipBackedCache<SwiftModuleId, SwiftCachedModule, SwiftModuleContentWithTimestamp>(
  Path.of(MODULE_CACHE, version),
  SwiftModuleIOCacheUtils.getModuleCacheZipFilename(version),
  ZIP_CACHE_VERSION
),
  SwiftModuleIOCache {
  private val moduleReaderWriter: SwiftModuleReaderWriter = SwiftModuleReaderWriter()

  private val moduleLoadingVFSUpdater = ModuleLoadingVFSUpdater()
  private val invalidator = SwiftModuleIOCacheInvalidator()

  override fun readModule(module: SwiftModuleId): SwiftCachedModule? = getValue(module)

  override fun cacheModule(module: SwiftModuleId, content: SwiftModuleContentWithTimestamp, project: Project) {
    cacheValue(module, content)
  }

  /**
   * Any SwiftLibraryModuleFile counts as cached. For other files, the ancestor check against the
   * roots is stored in the file's user data, so later calls return the stored answer even if the
   * roots have changed since.
   */
  override fun isInCache(file: VirtualFile): Boolean {
    if (file is SwiftLibraryModuleFile) return true
    file.getUserData(IS_CACHED_MODULE_KEY)?.let { return it }

    val result = getRoots().any { root -> VfsUtilCore.isAncestor(root, file, false) }

    file.putUserData(IS_CACHED_MODULE_KEY, result)

    return result
  }

  override fun getRelativePath(key: SwiftModuleId): Path? = SwiftModuleIOCacheUtils.getModuleCachingPath(key)

  override fun writeValue(dir: Path, key: SwiftModuleId, value: SwiftModuleContentWithTimestamp) {
    moduleReaderWriter.writeModule(key, value, dir)
  }

  override fun readValue(dir: VirtualFile, key: SwiftModuleId): SwiftCachedModule? {
    return moduleReaderWriter.readModule(key, dir)
  }

  /**
   * The writable root comes first and the zip root second, and a null root is dropped, so the list
   * has zero to two entries.
   */
  override fun getRoots(): List<VirtualFile> {
    return listOfNotNull(writableCacheRoot, zipCacheRoot)
  }

  override fun hasPrebuiltCache(): Boolean {
    return zipCacheRoot != null
  }

  override fun getRelativePathToRoot(file: VirtualFile): Path? {
    throw UnsupportedOperationException("used only by outdated resolve cache")
  }

  override fun invalidate(immediate: Boolean) {
    invalidator.invalidate(this, immediate)
  }

  override fun clearCachesIfInvalidationMarkerExists() {
    invalidator.clearCachesIfInvalidationMarkerExists(this)
  }

  override fun startModuleLoadingSession() {
    moduleLoadingVFSUpdater.startModuleLoadingSession(this)
  }

  override fun finishModuleLoadingSession() {
    moduleLoadingVFSUpdater.finishModuleLoadingSession(this)
  }

  /**
   * Registration needs the write lock. If this thread already holds the write-intent lock,
   * runWriteAction takes the lock at once; otherwise the suspending writeAction waits for it.
   */
  override suspend fun registerInProjectModel(project: Project) {
    if(project.isDisposed) {
      return
    }

    if (ApplicationManager.getApplication().isWriteIntentLockAcquired) {
      runWriteAction {
        doRegistrationInProjectModel(project)
      }
    }
    else {
      writeAction {
        doRegistrationInProjectModel(project)
      }
    }
  }

  private fun doRegistrationInProjectModel(project: Project) {
    // The project is checked again here because it can be disposed while registerInProjectModel
    // waits for the write lock.
    if(project.isDisposed) {
      return
    }

    val roots = getRoots()
    // With no roots there is nothing to announce, so no event is fired.
    if (roots.isEmpty()) return
    // The old root list is empty and the new list holds all current roots, so listeners treat
    // every root as newly added.
    AdditionalLibraryRootsListener.fireAdditionalLibraryChanged(
      project,
      SwiftLanguageBundle.message("swift.module.cache"),
      emptyList(),
      roots,
      "Swift Module Cache"
    )
  }

  class Initializer : RequiredForCidrSmartMode {
    override suspend fun initialize(project: Project) {
      // The steps run one after another, so the roots are read only after initialize and the zip
      // cache download have both finished.
      val ioCache = SwiftModuleIOCache.getInstance()
      ioCache.initialize()
      ensureCidrZipCachesDownloaded(project)
      ioCache.registerInProjectModel(project)
    }
  }

  companion object {
    private val IS_CACHED_MODULE_KEY = Key.create<Boolean>("IS_CACHED_MODULE_KEY")
    internal val LOG = Logger.getInstance(SwiftModuleIOCacheImpl::class.java)

    /**
     * Together with the version, this names the cache directory; for example, version "v1" gives
     * the relative path ModuleCache/v1.
     */
    const val MODULE_CACHE = "ModuleCache"
    const val ZIP_CACHE_VERSION = 4
  }
}
