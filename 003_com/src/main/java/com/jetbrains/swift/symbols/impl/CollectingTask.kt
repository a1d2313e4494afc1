/*
 * Collects the Swift modules whose bridging symbols need building, one task per resolve
 * configuration. For each configuration it takes the source module and walks module-map submodules
 * recursively. Each module found goes into a shared concurrent set, which also stops revisits. A
 * countdown of unfinished configurations lets only the task that finishes last publish the set, as
 * a list, into the building info under SWIFT_MODULES_WITH_BRIDGING_SYMBOLS_KEY.
 */
package com.jetbrains.swift.symbols.impl

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.lang.modulemap.resolve.ModuleMapManager
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapSymbol
import com.jetbrains.cidr.lang.symbols.symtable.CollectionTaskProvider
import com.jetbrains.cidr.lang.symbols.symtable.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.codeinsight.resolve.SwiftModule
import com.jetbrains.swift.codeinsight.resolve.SwiftModuleManager
import java.util.concurrent.atomic.AtomicInteger

internal class CollectingTask(
  project: Project,
  indicator: ProgressIndicator,
  private val userData: OCInitialBuildingInfo,
  configurations: List<OCResolveConfiguration>
) : CollectionTaskProvider<OCResolveConfiguration>(indicator, configurations) {
  private val moduleMapManager = ModuleMapManager.getInstance(project)
  private val moduleManager = SwiftModuleManager.getInstance(project)
  private val modules = ContainerUtil.newConcurrentSet<SwiftModule>()

  override fun getIndicatorText(): String = SwiftLanguageBundle.message("collecting.bridging.headers")
  override fun getTraceTitle(): String = "building.modules.for.bridging.symbols"
  override fun getTraceCategory(): String = "modulesForBridgingSymbols"

  /**
   * Starts at the number of configurations; with three configurations, the third decrement reaches
   * 0 and triggers publishing.
   */
  private val unfinishedTasks = AtomicInteger(configurations.size)


  override fun processTask(task: OCResolveConfiguration, indicator: ProgressIndicator) {
    indicator.text2 = task.name

    val sourceModule = moduleManager.getSourceModule(task)
    // A configuration with no source module still counts down below, so publishing is not held
    // back by it.
    if (sourceModule != null) processSwiftModule(sourceModule, task)

    // decrementAndGet is atomic, so exactly one caller sees 0, and by then every task has added
    // its modules.
    if (unfinishedTasks.decrementAndGet() == 0) {
      userData.putUserData(SWIFT_MODULES_WITH_BRIDGING_SYMBOLS_KEY, modules.toList())
    }
  }

  private fun processSwiftModule(swiftModule: SwiftModule, conf: OCResolveConfiguration) {
    // add returns false for a module already in the set, which prevents duplicate work and endless
    // recursion when submodules lead back to a visited module.
    if (!modules.add(swiftModule)) {
      return
    }

    val cache = moduleMapManager.cacheFor(conf)
    val name = swiftModule.name

    val symbol = cache.findModule(name)
    if (symbol != null) {
      processSubmodules(symbol, conf)
    }
  }

  private fun processSubmodules(moduleSymbol: ModuleMapSymbol, conf: OCResolveConfiguration) {
    moduleSymbol.subModules.values.forEach { subModuleMapSymbol ->
      val module = moduleManager.getModule(conf, subModuleMapSymbol.qualifiedName, true)
      if (module != null) {
        processSwiftModule(module, conf)
      }
    }
  }
}
