/*
 * Base for task providers that hand out module work items through a shared ItemProvider and log a
 * summary when they finish.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCWorkerActivity
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleReader
import java.util.function.Supplier

abstract class ModuleItemProvider(indicator: ProgressIndicator, val info: OCInitialBuildingInfo, allWorkItems: List<WorkItem>)
  : OCWorkerActivity.AdditionalTaskProvider<WorkItem> {
  private val itemProvider = ItemProvider(allWorkItems, indicator)

  override fun getItemProvider(): Supplier<WorkItem?> = itemProvider

  override fun onCompletion() {
    val count = SwiftModuleReader.getInstance().readModulesCount;
    // Logs the number of work items next to the count of read modules that SwiftModuleReader
    // reports.
    OCLog.LOG.info("${getIndicatorText()}: loaded ${itemProvider.allWorkItems.size} modules. $count modules processed")
  }
}
