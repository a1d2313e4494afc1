/*
 * Implements the Swift module I/O cache for the bundled Xcode, keyed by its build version. It also
 * collects, per project, the modules that were cached locally while their container lies under an
 * Xcode-relative path. reportMissingModules turns that collection into a diagnostics attachment
 * and clears it. Zips are accepted only when the proper Swift toolchain is in use.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.KeyWithDefaultValue
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.modulemap.XcodeModuleMaps
import com.jetbrains.cidr.lang.modulemap.resolve.createErrorInfo
import com.jetbrains.cidr.lang.modulemap.resolve.isErrorReportingEnabled
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.zipcache.AppCodeZipCacheDownloader
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheImpl
import com.jetbrains.swift.codeinsight.resolve.module.iocache.XcodeSdkCache

class AppCodeSwiftModuleIOCache : SwiftModuleIOCacheImpl(Xcode.getInstance().buildVersionString) {
  companion object {
    /**
     * Each project gets its own concurrent set, created on demand by the key's default value, so
     * modules can be added from several threads.
     */
    private val missingModuleKey = KeyWithDefaultValue.create("MISSING_SWIFT_MODULES") { ContainerUtil.newConcurrentSet<SwiftModuleId>() }
  }

  override fun getSDKInfoByCachedFile(cachedFile: VirtualFile): SdkInfo {
    return sdkCache.getSdk(cachedFile)
  }

  /**
   * SDK lookups for cached files are delegated to this cache.
   */
  private val sdkCache = XcodeSdkCache()

  override fun getShouldBeTested(): Boolean =
    Xcode.getInstance().versionString != "unknown"

  override fun checkPrebuiltCacheExists() {
    AppCodeZipCacheDownloader.checkPrebuiltCacheExists(this)
  }

  /**
   * The module is recorded only after the base class has stored its content.
   */
  override fun cacheModule(module: SwiftModuleId, content: SwiftModuleContentWithTimestamp, project: Project) {
    super.cacheModule(module, content, project)
    registerMissingPrebuiltModule(module, project)
  }

  private fun registerMissingPrebuiltModule(module: SwiftModuleId, project: Project) {
    // Nothing is recorded unless error reporting is enabled for the project.
    if (!isErrorReportingEnabled(project)) return

    // A container counts only if XcodeModuleMaps resolves its root to an Xcode-relative path; mock
    // modules never count.
    val moduleMapCacheIsUsed = when (val container = module.container) {
      is SwiftModuleContainer.ModuleMapRoot -> XcodeModuleMaps.getInstance().getXcodeRelativePath(container.moduleMapRoot.root) != null
      is SwiftModuleContainer.SwiftModuleFolder -> XcodeModuleMaps.getInstance().getXcodeRelativePath(container.root) != null
      is SwiftModuleContainer.MockModule -> false
    }

    if (moduleMapCacheIsUsed) {
      missingModuleKey.get(project).add(module)
    }
  }

  @Suppress("UsePropertyAccessSyntax")
  fun reportMissingModules(project: Project): Attachment? {
    // The attachment is built from the set gathered so far, then the key is reset so the next
    // report starts fresh.
    val errorInfo = createErrorInfo(missingModuleKey.get(project), SwiftModuleIOCache.getInstance(), "Swift modules diagnostics")
    missingModuleKey.set(project, null)
    return errorInfo
  }

  override fun checkZipIsAcceptable(zipVirtualFile: VirtualFile): Boolean {
    // Both conditions must hold, so even a zip the base class accepts is rejected without the
    // proper Swift toolchain.
    return super.checkZipIsAcceptable(zipVirtualFile) && Xcode.getInstance().isUsingProperSwiftToolchain
  }
}
