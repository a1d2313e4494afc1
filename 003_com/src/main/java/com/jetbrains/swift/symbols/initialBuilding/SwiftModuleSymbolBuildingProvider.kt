/*
 * Runs the symbol-building step over the work items through ModuleItemProvider, supplying a
 * SwiftModuleSymbolBuildingWorker plus progress and trace labels.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Consumer
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.swift.SwiftLanguageBundle

internal class SwiftModuleSymbolBuildingProvider(
  indicator: ProgressIndicator,
  info: OCInitialBuildingInfo,
  allWorkItems: List<WorkItem>
) : ModuleItemProvider(indicator, info, allWorkItems) {
  /**
   * The worker is created under a read action, after a disposal check. If the project is disposed,
   * a ProcessCanceledException cancels the step instead of constructing a worker from project
   * services.
   */
  override fun getWorker(): Consumer<WorkItem> = runReadAction {
    if (info.getProject().isDisposed) throw ProcessCanceledException()
    SwiftModuleSymbolBuildingWorker(info)
  }

  override fun getIndicatorText(): String = SwiftLanguageBundle.message("building.symbols.for.swift.modules")

  override fun getTraceTitle(): String = "buildingSwiftModuleSymbols"
  override fun getTraceCategory(): String = "swiftModule"
}
