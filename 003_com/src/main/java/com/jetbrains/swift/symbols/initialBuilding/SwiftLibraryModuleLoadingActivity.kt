/*
 * Loads Swift library modules ahead of symbol building, using the work items stored under
 * SWIFT_MODULES_KEY on the building info. The two module managers are looked up once under a read
 * action and shared by all workers that OCWorkerActivity.processTasks runs over the library items.
 * Each worker skips modules that unit tests do not allow and modules already present as source
 * modules. Otherwise it reads the module through SourceKit and falls back to building it from the
 * configuration cache. An IO-cache loading session brackets the work, and the finally block closes
 * it even on cancellation or failure.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.util.NlsContexts
import com.jetbrains.cidr.lang.modulemap.AllowedModules
import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
import com.jetbrains.cidr.lang.symbols.symtable.building.CoolDownUpdater
import com.jetbrains.cidr.lang.symbols.symtable.building.OCBuildingActivityProgressIndicator
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCWorkerActivity
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.codeinsight.resolve.module.SourceKitLibraryModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache
import com.jetbrains.swift.lang.SwiftNames
import com.jetbrains.swift.mock.SwiftMockModuleManager
import com.intellij.util.Consumer
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Supplier

internal class SwiftLibraryModuleLoadingActivity : OCInitialBuildingActivity {
  override fun getOrder(): OCInitialBuildingActivity.Order = OCInitialBuildingActivity.Order.BeforeSymbols

  override fun build(indicator: OCBuildingActivityProgressIndicator, info: OCInitialBuildingInfo) {
    // With no stored work items there is nothing to load, and no loading session is opened.
    val swiftTasks = info.getUserData(SWIFT_MODULES_KEY) ?: return

    // Only LibraryModule items are handled here, and any other WorkItem kinds in the same list are
    // ignored.
    val libraryItems = swiftTasks.filterIsInstance<WorkItem.LibraryModule>()

    val ioCache = SwiftModuleIOCache.getInstance()
    // This is an identity check, so the prebuilt cache is checked only when the allowed set is the
    // AllModules instance itself rather than a restricted set.
    if (AllowedModules.getAllowedModules() === AllowedModules.AllModules) {
      ioCache.checkPrebuiltCacheExists()
    }
    val project = info.project
    // Cancellation is checked before the lookup, and a disposed project becomes a
    // ProcessCanceledException that aborts the build before the session starts.
    val (moduleManager, sourcekitLibraryModuleManager) = runReadAction {
      indicator.checkCanceled()
      if (project.isDisposed) throw ProcessCanceledException()

      val moduleManager = SwiftModuleManager.getInstance(project)
      val sourcekitLibraryModuleManager = SourceKitLibraryModuleManager.getService(project)
      moduleManager to sourcekitLibraryModuleManager
    }

    // The session is opened just before the try block, so the finally block always pairs it with
    // finishModuleLoadingSession.
    ioCache.startModuleLoadingSession()

    try {
      OCWorkerActivity.processTasks(project, indicator, 0.0, 1.0,
        object : OCWorkerActivity.TaskProvider<WorkItem.LibraryModule> {
          // The counter is shared by all workers, and getAndIncrement hands each index to exactly
          // one caller. With 3 items the calls return indexes 0, 1 and 2, then index 3 yields null
          // from getOrNull, which ends the supply.
          private val index = AtomicInteger(0)

          private val coolDownUpdater = CoolDownUpdater()

          override val itemProvider: Supplier<WorkItem.LibraryModule?>
            get() = Supplier { libraryItems.getOrNull(index.getAndIncrement()) }
          override val worker: Consumer<WorkItem.LibraryModule>
            get() = Consumer { item: WorkItem.LibraryModule ->
              val curTime = System.nanoTime()
              // Progress text and fraction are refreshed only when more than minFrequencyInNanoSec
              // has passed since the last refresh, which limits indicator churn.
              val delta = curTime - this.coolDownUpdater.prevUpdate.get()
              if (delta > coolDownUpdater.minFrequencyInNanoSec) {
                coolDownUpdater.prevUpdate.set(curTime)
                // The counter counts items handed out, not items finished, so 10 of 40 handed out
                // shows 0.25.
                indicator.setFraction(index.toDouble() / libraryItems.size)
                indicator.setText2(item.moduleName.toString())
              }
              readLibraryModule(item, moduleManager, sourcekitLibraryModuleManager)
            }
          override val indicatorText: @NlsContexts.ProgressText String
            get() = SwiftLanguageBundle.message("processing.swift.library.modules")

          // Workers run outside a read action, and readLibraryModule takes short read actions
          // itself around the cache lookups.
          override fun requiresReadAction(): Boolean {
            return false
          }
        }
      )
    }
    finally {
      SourceKitLibraryModuleManager.getService(info.project).loadingIsFinished()
      ioCache.finishModuleLoadingSession()
    }
  }

  private fun readLibraryModule(item: WorkItem.LibraryModule,
                                moduleManager: SwiftModuleManager,
                                sourcekitLibraryModuleManager: SourceKitLibraryModuleManager) {
    val configuration = item.configuration
    val moduleName = item.moduleName
    if (!isAllowedModuleForReading(moduleName, moduleManager)) return

    val sourceModule = runReadAction {
      moduleManager.cacheFor(configuration).getSourceModule(moduleName)
    }
    // A source module with the same name in this configuration takes precedence, so no library
    // module is loaded for it.
    if (sourceModule != null) return

    // When SourceKit yields null, the module is built from the configuration's cache under a read
    // action instead.
    val libModule = sourcekitLibraryModuleManager.readModule(item.moduleInfo, configuration)
                    ?: runReadAction {
                      moduleManager.cacheFor(configuration).buildLibraryModule(moduleName)
                    }
  }

  // Allows to read only specific modules in tests
  private fun isAllowedModuleForReading(moduleName: QualifiedName, moduleManager: SwiftModuleManager): Boolean =
    !ApplicationManager.getApplication().isUnitTestMode
    || AllowedModules.getAllowedModules().contains(moduleName)
    || moduleName == SwiftNames.SWIFT_MODULE
    || moduleName == SwiftNames.CONCURRENCY_MODULE
    || moduleManager.isExtraModule(moduleName)
}

/**
 * A manager that is not a mock never has extra modules. For a mock, the result is true only when
 * the name is a key of extraModules, and a null state counts as false.
 */
private fun SwiftModuleManager.isExtraModule(moduleName: QualifiedName): Boolean {
  if (this !is SwiftMockModuleManager) {
    return false
  }
  val extraModules = this.extraModuleState?.extraModules
  return extraModules?.containsKey(moduleName) ?: false
}
