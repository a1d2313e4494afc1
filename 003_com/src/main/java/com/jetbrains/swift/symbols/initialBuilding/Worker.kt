package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.util.Consumer
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager

internal class Worker(private val info: OCInitialBuildingInfo) : Consumer<WorkItem> {
  private val moduleManager: SwiftModuleManager = SwiftModuleManager.getInstance(info.project)

  override fun consume(item: WorkItem) {
    // Items that arrive after the project is disposed are dropped.
    if (info.project.isDisposed) return

    when (item) {
      is WorkItem.SourceModule -> {
        // Called only for its effect; the returned module is discarded.
        moduleManager.cacheFor(item.configuration).getSourceModule()
      }
    }
  }
}
