/*
 * Supplies resolved-reference producers built from results precomputed and stored on disk. There
 * are two sources: a per-file map of reference results, kept in a synchronized SLRU cache that
 * loads from disk on a miss, and a common-names map chosen by an SDK configuration key and loaded
 * once per service. createReferenceProducer merges the two into one producer, or returns the NULL
 * producer when nothing applies. In unit-test mode, a mock map registered for one file replaces
 * disk loading for that file.
 */
package com.jetbrains.swift.codeinsight.resolve.cached

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.psi.impl.symbols.SLRUSynchronizedCache
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.swift.codeinsight.resolve.module.SdkInfo
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModuleFileHelper
import org.jetbrains.annotations.TestOnly

/**
 * Provides resolved references loaded from disk: per-file cached reference results
 * and common names cached per SDK configuration.
 */
@Service
class SwiftCachedResolveService(private val project: Project) {

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftCachedResolveService {
      return project.service()
    }

    /**
     * Shared by every project because it lives in the companion object; while true,
     * createReferenceProducer returns the NULL producer without touching any cache.
     */
    var isBuilding = false

    /**
     * Null when the file is not a library module file or carries no SDK info, so no common names
     * apply to it.
     */
    val VirtualFile.sdkInfoKey: String?
      get() = SwiftLibraryModuleFileHelper.forLibraryModuleFile(this)?.sdkInfo?.key

    /**
     * Joins the four fields as path segments, so two files share a common-names map only when
     * version, architecture, sdk and variant all match.
     */
    private val SdkInfo.key: String
      get() = FileUtil.join(
        swiftVersion.toCompactString(),
        architecture,
        sdk,
        sdkVariant,
      )

    /**
     * When non-null, this replaces the registry value returned by resolveCacheMode.
     */
    var forcedResolveCacheMode: Int? = null
      @TestOnly set

    // 0 disables the cached resolve
    fun resolveCacheMode(): Int {
      return forcedResolveCacheMode ?: Registry.get("swift.resolve.cache.mode").asInteger()
    }
  }

  /**
   * Two segment sizes of 100; a miss calls loadFromDisk for that file and caches the returned map.
   */
  private val cache: SLRUSynchronizedCache<VirtualFile, Map<Int, SwiftCachedReferenceResults>> =
    SLRUSynchronizedCache.new(100, 100) { loadFromDisk(it) }

  internal fun loadFromDisk(file: VirtualFile): Map<Int, SwiftCachedReferenceResults> {
    // A mock registered for this exact file takes precedence over the disk, but only in unit
    // tests.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      mockValue(file)?.let { return it }
    }
    return SwiftCachedResolveIOCache.getInstance().loadFromDisk(project, file)
  }


  /**
   * Read from disk on first access only and then kept for the life of the service.
   */
  private val commonNamesCache: Map<String, Map<QualifiedName, SwiftCachedResolveResult>> by lazy {
    SwiftCachedResolveIOCache.getInstance().loadCommonNamesCache(project)
  }

  @JvmOverloads
  fun createReferenceProducer(virtualFile: VirtualFile?, onlyCommonNames: Boolean = false): SwiftResolvedReferencesProducer {
    // These checks come first, so a disabled or building state never triggers a disk load.
    if (isBuilding || virtualFile == null || resolveCacheMode() == 0) return SwiftResolvedReferencesProducer.NULL
    // onlyCommonNames skips the per-file cache entirely, leaving only SDK-wide names.
    val map = if (onlyCommonNames) emptyMap() else cache.get(virtualFile)
    val commonNames = virtualFile.sdkInfoKey?.let { commonNamesCache[it] } ?: emptyMap()
    if (map.isEmpty() && commonNames.isEmpty()) return SwiftResolvedReferencesProducer.NULL
    return SwiftResolvedReferencesProducerImpl(map, commonNames)
  }

  private object MockValueHolder {
    var value: Pair<VirtualFile, Map<Int, SwiftCachedReferenceResults>>? = null
  }

  private fun mockValue(file: VirtualFile): Map<Int, SwiftCachedReferenceResults>? {
    // A mock registered for another file yields null, so loading falls back to the disk.
    return MockValueHolder.value?.let { (mockFile, cache) -> if (mockFile == file) cache else null }
  }


  @TestOnly
  fun setMockValue(virtualFile: VirtualFile, cache: Map<Int, SwiftCachedReferenceResults>, testRootDisposable: Disposable) {
    // Cleared so that maps loaded before the mock was set cannot hide it.
    this.cache.clear()
    MockValueHolder.value = virtualFile to cache
    // Resets the mock when the test disposable is disposed, so later tests load from disk again.
    Disposer.register(testRootDisposable) {
      MockValueHolder.value = null
    }
  }

}
