/*
 * Plugs the source-module loading step into ModuleItemProvider, which runs the work items. This
 * subclass only supplies a Worker bound to the shared info, the localized progress text, and the
 * trace title and category.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.util.Consumer
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.swift.SwiftLanguageBundle

internal class SwiftModuleLoadingProvider(
  indicator: ProgressIndicator,
  info: OCInitialBuildingInfo,
  allWorkItems: List<WorkItem>
) : ModuleItemProvider(indicator, info, allWorkItems) {
  override fun getWorker(): Consumer<WorkItem> = Worker(info)

  override fun getIndicatorText(): String = SwiftLanguageBundle.message("processing.swift.source.modules")

  override fun getTraceTitle(): String = "processSwiftSourceModules"
  override fun getTraceCategory(): String = "swiftModule"
}
