package com.jetbrains.swift.codeinsight.resolve.module

import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import org.jetbrains.annotations.TestOnly
import kotlin.jvm.JvmStatic

interface SwiftModuleManager {

  /**
   * Additional include paths for the Swift sourcekit compiler of [configuration]. None by default.
   */
  fun getAdditionalSwiftIncludePaths(configuration: OCResolveConfiguration): List<SwiftIncludePath> {
    return emptyList()
  }

  /**
   * In SwiftModuleManagerBase one cache is kept per configuration and dropped by
   * invalidateModuleCache. Callers should fetch it again after invalidation rather than keep an
   * old one.
   */
  fun cacheFor(configuration: OCResolveConfiguration): Cache

  /**
   * Invalidate all Swift modules.
   */
  fun invalidateModuleCache()

  fun getProductModuleName(configuration: OCResolveConfiguration): String?

  interface Cache {
    /**
     * Returns the module named [moduleName], or null.
     * To retrieve source module only, use [getSourceModule(moduleName)] method.
     */
    fun getModule(moduleName: QualifiedName): SwiftModule?

    fun getSourceModule(moduleName: QualifiedName): SwiftSourceModule?

    val sourceModule: SwiftSourceModule?

    /**
     * Call the [block] for each module. If the [block] returns false, interrupt processing and return false.
     * @return true if all modules were processed, false if [block] requested early termination.
     */
    fun processAllModules(block: (SwiftModule) -> Boolean): Boolean

    /**
     * Registers [module] under [moduleName] in this cache. Intended to be used only in tests.
     */
    @TestOnly
    fun registerModuleTestOnly(moduleName: QualifiedName, module: SwiftLibraryModule)

    fun buildLibraryModule(moduleName: QualifiedName): SwiftLibraryModule?
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): SwiftModuleManager {
      return project.service<SwiftModuleManager>()
    }

    /**
     * Unlike getInstance, this yields null when no implementation is registered for the project,
     * instead of failing.
     */
    @JvmStatic
    fun getInstanceOrNull(project: Project): SwiftModuleManager? {
      return project.getService(SwiftModuleManager::class.java)
    }

    /**
     * Looks up the manager of the configuration's own project, so the cache always comes from that
     * project.
     */
    @JvmStatic
    fun cacheForConfiguration(configuration: OCResolveConfiguration): Cache {
      return getInstance(configuration.project).cacheFor(configuration)
    }
  }
}
