/*
 * Gathers, for each resolve configuration, the Swift source modules whose bridging symbols should
 * be built, and publishes the combined list once all configurations are processed. processTask
 * makes a ModuleCollector per configuration. The collector starts at that configuration's root
 * source module and walks the submodules of the matching module map symbol depth first, keeping
 * those that resolve to Swift source modules. Collectors wait in a map until onCompletion flattens
 * them and stores the result in the shared building info.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.ProgressManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.symbols.symtable.building.CollectionTaskProvider
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule
import java.util.concurrent.ConcurrentHashMap

internal class CollectingTask(
  project: Project,
  indicator: ProgressIndicator,
  private val userData: OCInitialBuildingInfo,
  private val configurations: List<OCResolveConfiguration>,
) : CollectionTaskProvider<OCResolveConfiguration>(indicator, configurations) {
  private val moduleMapManager = ModuleMapManager.getInstance(project)
  private val moduleManager = SwiftModuleManager.getInstance(project)

  /**
   * A concurrent map, so processTask calls for different configurations may store their collectors
   * from several threads.
   */
  private val collectors = ConcurrentHashMap<OCResolveConfiguration, ModuleCollector>()

  private inner class ModuleCollector(private val configuration: OCResolveConfiguration) {
    private val swiftModuleCache = moduleManager.cacheFor(configuration)
    private val modules = mutableListOf<SwiftSourceModule>()
    // Counts checkCanceled calls, so that only the first call and every hundredth one after it
    // reach ProgressManager.
    private var notTooOftenProcessCanceledCheck = 0

    fun processSwiftModule() {
      // Without a root source module the collector stays empty, but processTask still stores it,
      // so onCompletion logs no error for this configuration.
      val rootSourceModule: SwiftSourceModule = swiftModuleCache.sourceModule ?: return
      val moduleCache = moduleMapManager.cacheFor(configuration)
      processSwiftModule(rootSourceModule, moduleCache.findModule(rootSourceModule.name))
    }

    fun getCollectedModules(): List<SwiftSourceModule> = modules

    // Each module is added before its submodules, which gives a pre-order list; a null symbol ends
    // the descent at this module.
    private fun processSwiftModule(swiftModule: SwiftSourceModule, correspondingModuleSymbol: ModuleMapSymbol?) {
      checkCanceled()
      modules += swiftModule
      if (correspondingModuleSymbol != null) {
        processSubmodules(correspondingModuleSymbol)
      }
    }

    private fun checkCanceled() {
      if (notTooOftenProcessCanceledCheck++ % 100 == 0) {
        ProgressManager.checkCanceled()
      }
    }

    private fun processSubmodules(moduleSymbol: ModuleMapSymbol) {
      for (submoduleSymbol in moduleSymbol.subModules.values) {
        // A submodule that is unknown to the Swift cache or is not a source module is skipped,
        // along with its whole subtree.
        val submodule = swiftModuleCache.getModule(submoduleSymbol.moduleName) as? SwiftSourceModule ?: continue
        processSwiftModule(submodule, submoduleSymbol)
      }
    }
  }

  override fun processTask(task: OCResolveConfiguration, indicator: ProgressIndicator) {
    indicator.text2 = task.name
    val collector = ModuleCollector(task)
    collector.processSwiftModule()
    collectors[task] = collector;
  }

  override fun getIndicatorText(): String = SwiftLanguageBundle.message("collecting.bridging.headers")
  override fun getTraceTitle(): String = "building.modules.for.bridging.symbols"
  override fun getTraceCategory(): String = "modulesForBridgingSymbols"

  override fun onCompletion() {
    // The result follows the order of configurations, not the order in which processTask finished;
    // a configuration with no collector logs an error and adds nothing.
    val modules = configurations.flatMap {
      val collector = collectors[it]
      if (collector != null)
        collector.getCollectedModules()
      else {
        OCLog.LOG.error("missing modules for $configurations")
        emptyList()
      }
    }
    userData.putUserData(SWIFT_MODULES_WITH_BRIDGING_SYMBOLS_KEY, modules)
  }
}
