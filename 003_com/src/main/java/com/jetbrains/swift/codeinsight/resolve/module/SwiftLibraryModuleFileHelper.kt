/*
 * Wraps a library module file, either a SwiftModuleFile or a file known to the module IO cache. It
 * reads the module name and SDK info and finds the workspace configurations that resolve that
 * module. The companion factories try the SwiftModuleFile case first and then the IO cache. They
 * return null for any other file and for null input.
 */
package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCacheUtils

class SwiftLibraryModuleFileHelper private constructor(val file: VirtualFile) {

  /**
   * A SwiftModuleFile carries its own module info; any other file gets its name from the IO cache
   * utilities.
   */
  val moduleName: QualifiedName
    get() = if (file is SwiftModuleFile) file.moduleInfo.name else QualifiedName.asQualifiedName((SwiftModuleIOCacheUtils.getModuleNameImpl(file)))
  /**
   * Recomputed on each access; it can be null when the file is not a SwiftModuleFile and the IO
   * cache has no SDK info for it.
   */
  val sdkInfo: SdkInfo?
    get() = file.let {
      if (it is SwiftModuleFile) it.moduleInfo.sdkInfo else SwiftModuleIOCache.getInstance().getSDKInfoByCachedFile(it)
    }

  /**
   * Returns a lazy sequence that keeps a configuration only if its SDK info equals this file's and
   * its module cache finds a module with this name. The sequence is empty when the file has no SDK
   * info or the workspace has no configurations.
   */
  fun findConfigurations(project: Project): Sequence<OCResolveConfiguration> {
    val sdkInfo = sdkInfo ?: return emptySequence()

    val configurations = OCWorkspace.getInstance(project).configurations
    if (configurations.isEmpty()) return emptySequence()

    // Read once, so the filter does not recompute the name for each configuration.
    val moduleName = moduleName
    val sdkInfoManager = SdkInfoManager.getInstance(project)
    val moduleManager = SwiftModuleManager.getInstance(project)

    return configurations
      .asSequence()
      .filter { config ->
        sdkInfoManager.getSdkInfo(config) == sdkInfo && moduleManager.cacheFor(config).getModule(moduleName) != null
      }
  }

  companion object {
    @JvmStatic
    fun forLibraryModuleFile(file: VirtualFile?): SwiftLibraryModuleFileHelper? =
      forLightLibraryModuleFile(file) ?: forIoCacheLibraryModuleFile(file)

    @JvmStatic
    fun forLightLibraryModuleFile(file: VirtualFile?): SwiftLibraryModuleFileHelper? =
      if (file is SwiftModuleFile) SwiftLibraryModuleFileHelper(file) else null

    @JvmStatic
    fun forIoCacheLibraryModuleFile(file: VirtualFile?): SwiftLibraryModuleFileHelper? =
      if (file != null && SwiftModuleIOCache.getInstance().isInCache(file)) SwiftLibraryModuleFileHelper(file) else null
  }

}
