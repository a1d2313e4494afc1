/*
 * Runs one task per Swift source module, building that module's bridging symbols and showing the
 * module name as the indicator's detail text.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.cidr.lang.symbols.symtable.building.CollectionTaskProvider
import com.jetbrains.swift.SwiftLanguageBundle
import com.jetbrains.swift.codeinsight.resolve.module.SwiftSourceModule

internal class ObjcTaskProvider(indicator: ProgressIndicator, modules: List<SwiftSourceModule>)
  : CollectionTaskProvider<SwiftSourceModule>(indicator, modules) {
  override fun processTask(task: SwiftSourceModule, indicator: ProgressIndicator) {
    indicator.text2 = task.name.toString()
    task.buildBridgingSymbols()
  }

  override fun getIndicatorText(): String = SwiftLanguageBundle.message("building.bridging.symbols")
  /**
   * The trace title and category label this step in the building trace, separately from its
   * localized indicator text.
   */
  override fun getTraceTitle(): String = "buildBridgingSymbols"
  override fun getTraceCategory(): String = "bridgingSymbols"
}
