// Stand-in for the C-family engine: the project's symbol building. It collects the files, runs the registered
// initial-building steps (cidr.lang.initialBuildingActivity in plugin.xml) stage by stage and builds the tables of
// the collected files.
package com.jetbrains.cidr.lang.symbols.symtable.building

import com.intellij.idea.PluginRegistry
import com.intellij.openapi.components.Service
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.preprocessor.OCFileActiveConfigurationCache
import com.jetbrains.cidr.lang.preprocessor.OCInclusionContext
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTable
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTableProvider
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.workspace.OCLanguageKindCalculator

@Service
class OCSymbolTablesBuildingActivity(private val project: Project) {
  @Volatile var lastRunActivities: List<String> = emptyList()
    private set

  /** Runs a symbol job with its own indicator. */
  fun runSymbolActivity(name: String, activity: (OCBuildingActivityProgressIndicator) -> Unit) {
    SymbolBuildingTask.runSymbolActivity(name, project, activity)
  }

  fun rebuildSymbols() {
    buildSymbols()
  }

  /** The whole building: every step of plugin.xml in the order of its stage, tables of all files in the Symbols stage. */
  fun buildSymbols(mode: OCSymbolTablesBuildingMode = OCSymbolTablesBuildingMode.FULL) {
    val info = OCInitialBuildingInfo(project, mode)
    info.locationHash = project.getLocationHash()
    val steps = registeredSteps().sortedBy { it.order.ordinal }
    val ran = ArrayList<String>()
    runSymbolActivity("buildSymbols") { indicator ->
      var tablesBuilt = false
      for (order in OCInitialBuildingActivity.Order.values()) {
        if (order == OCInitialBuildingActivity.Order.AfterFileCollecting) {
          info.allFiles = OCSymbolLoadingActivity.getFilesToBuildCachesForSafely(project, indicator)
        }
        if (order == OCInitialBuildingActivity.Order.Symbols) {
          buildTables(info, indicator)
          tablesBuilt = true
        }
        for (step in steps.filter { it.order == order }) {
          indicator.checkCanceled()
          try {
            step.build(indicator, info)
            ran += step.javaClass.name
          }
          catch (e: ProcessCanceledException) {
            throw e
          }
          catch (e: Throwable) {
            OCLog.LOG.warn("Symbol building step ${step.javaClass.name} failed: $e")
          }
        }
      }
      if (!tablesBuilt) buildTables(info, indicator)
    }
    lastRunActivities = ran
    FileSymbolTablesCache.getInstance(project).setSymbolsLoaded(true)
  }

  /** The table of every collected file, built from the file's text by the table providers (no PSI is made). */
  private fun buildTables(info: OCInitialBuildingInfo, indicator: OCBuildingActivityProgressIndicator) {
    if (FileSymbolTableProvider.EP_NAME.extensionList.isEmpty()) return
    val files = info.allFiles ?: OCSymbolLoadingActivity.getFilesToBuildCachesForSafely(project, indicator).also { info.allFiles = it }
    for (file in files) {
      indicator.checkCanceled()
      val configuration = OCFileActiveConfigurationCache.getActiveConfiguration(file, project) ?: continue
      val kind = OCLanguageKindCalculator.getSpecifiedLanguage(project, file)
                 ?: OCLanguageKindCalculator.getLanguageByExtension(project, file.name) ?: continue
      try {
        FileSymbolTable.forFile(file, OCInclusionContext.sourceParsingContext(configuration, kind, null))
      }
      catch (e: ProcessCanceledException) {
        throw e
      }
      catch (e: Throwable) {
        OCLog.LOG.warn("Cannot build the symbol table of ${file.path}: $e")
      }
    }
  }

  /** The steps of plugin.xml in their order there; a step whose class cannot be made is left out. */
  private fun registeredSteps(): List<OCInitialBuildingActivity> {
    val result = ArrayList<OCInitialBuildingActivity>()
    for (bean in PluginRegistry.beans(OCInitialBuildingActivity.EP_NAME.name)) {
      try {
        result += PluginRegistry.instance(bean) as OCInitialBuildingActivity
      }
      catch (e: ClassNotFoundException) {
        OCLog.LOG.debug("Symbol building step ${bean.className} is not there: $e")
      }
      catch (e: Throwable) {
        OCLog.LOG.warn("Symbol building step ${bean.className} cannot be made: $e")
      }
    }
    return result
  }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): OCSymbolTablesBuildingActivity = project.getService(OCSymbolTablesBuildingActivity::class.java)
  }
}
