package com.jetbrains.swift.symbols.initialBuilding

import com.jetbrains.cidr.lang.qualifiedName.QualifiedName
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
        // Called only for its effect (building and caching the target's module); the module is discarded.
        val name = moduleManager.getProductModuleName(item.configuration)
        if (name != null) moduleManager.cacheFor(item.configuration).getSourceModule(QualifiedName.of(name))
      }
      is WorkItem.LibraryModule -> {
        // Loads (and caches) the library module; the module itself is not needed here.
        moduleManager.cacheFor(item.configuration).getModule(item.moduleName)
      }
    }
  }
}
