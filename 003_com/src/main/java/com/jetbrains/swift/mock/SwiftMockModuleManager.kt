/*
 * Provides mock Swift modules for tests from a single resolve configuration, and lets tests move
 * Swift files into named extra library modules. Tests call registerMockModule to record file and
 * module pairs. collectMockModuleItems then turns those pairs into an ExtraModuleState and builds
 * the work items from it. createLibraryModule and getModuleNameOverrides read that state
 * afterwards. Disposing a registration's parent removes its pair and drops the state, so the next
 * collect rebuilds it.
 */
package com.jetbrains.swift.mock

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.codeinsight.resolve.module.SwiftLibraryModule
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManagerBase
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.psi.SwiftFile
import com.jetbrains.swift.symbols.initialBuilding.WorkItem
import com.jetbrains.swift.symbols.initialBuilding.mockLibraryModule

internal class SwiftMockModuleManager(project: Project) : SwiftModuleManagerBase(project) {
  /**
   * Holds the file and module name pairs registered by tests; because ModuleOverride is a data
   * class, registering the same pair twice keeps one entry.
   */
  private val moduleOverrides: MutableSet<ModuleOverride> = ContainerUtil.newConcurrentSet()
  /**
   * Stays null until collectMockModuleItems runs with at least one override, and any disposal
   * resets it; volatile so other threads read the latest state.
   */
  @Volatile
  var extraModuleState: ExtraModuleState? = null

  /**
   * Source modules are never created by this manager.
   */
  override fun createSourceModule(configuration: OCResolveConfiguration, moduleName: QualifiedName): SwiftSourceModule? =
    null

  /**
   * Only names found among the inferred extra modules get a library module, backed by the files
   * registered for that name; any other name yields null.
   */
  override fun createLibraryModule(configuration: OCResolveConfiguration, moduleName: QualifiedName): SwiftLibraryModule? =
    extraModuleState?.extraModules?.get(moduleName)?.let { SwiftMockExtraLibraryModule(moduleName, it) }

  override fun getProductModuleName(configuration: OCResolveConfiguration): String {
    return configuration.displayName
  }

  fun registerMockModule(parentDisposable: Disposable, file: SwiftFile, vararg modules: String) {
    // Each name gets its own record and disposer callback, so registering one file for "A" and "B"
    // adds two records.
    for (module in modules) {
      val record = ModuleOverride(file.virtualFile, QualifiedName.asQualifiedName(module))
      moduleOverrides.add(record)
      Disposer.register(parentDisposable) {
        moduleOverrides.remove(record)
        // Drops the whole state, not just this entry, so the next collectMockModuleItems must
        // infer it again from the remaining overrides.
        extraModuleState = null
      }
    }
  }

  fun collectMockModuleItems(): List<WorkItem> = runReadAction {
    val configurations = OCWorkspace.getInstance(project).configurations
    if (configurations.isEmpty()) return@runReadAction emptyList()
    // single() throws if the workspace holds more than one configuration.
    val configuration = configurations.single()
    // The state is inferred before the list is built because the final loop reads it.
    extraModuleState = inferExtraModuleState(configuration)
    return@runReadAction buildList {
      add(WorkItem.SourceModule(configuration))
      add(mockLibraryModule(configuration, SwiftNames.CONCURRENCY_MODULE))
      add(mockLibraryModule(configuration, SwiftNames.SWIFT_MODULE))
      val allowedModules = AllowedModules.getAllowedModules()
      if (allowedModules is AllowedModules.SomeModules) {
        allowedModules.modules.forEach {
          // Swift and concurrency were already added above, so the allowed list must not name them
          // again.
          assert(it != SwiftNames.SWIFT_MODULE && it != SwiftNames.CONCURRENCY_MODULE)
          add(mockLibraryModule(configuration, it))
        }
      }
      extraModuleState?.let { state ->
        for (module in state.extraModules.keys) add(mockLibraryModule(configuration, module))
      }
    }
  }

  private fun inferExtraModuleState(configuration: OCResolveConfiguration): ExtraModuleState? {
    val overrides = moduleOverrides.toList()
    if (overrides.isEmpty()) return null
    val sourceModuleName = SwiftMockSourceModule(configuration).name
    // Overrides that name the source module keep a file in sources; all other overrides define
    // extra modules.
    val extraModuleEntries = overrides.filter { it.name != sourceModuleName }
    val sourceModuleEntries = overrides.filter { it.name == sourceModuleName }
    // files registered only for extra modules are taken out of the source module
    val filesToRemove = extraModuleEntries.map(ModuleOverride::file).toSet() - sourceModuleEntries.map(ModuleOverride::file).toSet()
    val extraModules = mutableMapOf<QualifiedName, MutableList<VirtualFile>>()
    // Example: overrides (a, X), (b, X) and (a, Main), with Main as the source module, give X ->
    // [a, b] and files to remove {b}.
    for ((file, name) in extraModuleEntries) {
      extraModules.getOrPut(name) { mutableListOf() }.add(file)
    }
    return ExtraModuleState(filesToRemove, extraModules)
  }

  /**
   * Returns null when there is no state or when the file is in no extra module. Otherwise it
   * returns the extra module names, plus the source module name when the file stays in sources and
   * the cache has a source module.
   */
  fun getModuleNameOverrides(file: VirtualFile): Set<QualifiedName>? {
    val extraModuleState = extraModuleState ?: return null
    val extraModules =
      extraModuleState.extraModules
        .filter { (_, files) -> files.contains(file) }
        .keys
        .toSet()
        .takeIf { it.isNotEmpty() } ?: return null
    val addSourceModule = file !in extraModuleState.filesToRemoveFromSources
    if (addSourceModule) {
      // Like collectMockModuleItems, this requires exactly one configuration.
      val configuration = OCWorkspace.getInstance(project).configurations.single()
      val sourceModule = cacheFor(configuration).sourceModule
      if (sourceModule != null) {
        return extraModules + sourceModule.name
      }
    }
    return extraModules
  }

  private data class ModuleOverride(val file: VirtualFile, val name: QualifiedName)
  class ExtraModuleState(val filesToRemoveFromSources: Set<VirtualFile>, val extraModules: Map<QualifiedName, List<VirtualFile>>)
}
