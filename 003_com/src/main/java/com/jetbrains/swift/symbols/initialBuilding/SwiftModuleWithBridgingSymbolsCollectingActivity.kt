/*
 * Supplies an extra worker task for initial symbol building only when Swift support is enabled and
 * tables are built for all system headers; the task is given every resolve configuration in the
 * workspace.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCWorkerActivity
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.SwiftSupport

class SwiftModuleWithBridgingSymbolsCollectingActivity : OCWorkerActivity() {
  override fun getProvider(project: Project, indicator: ProgressIndicator, userData: OCInitialBuildingInfo): AdditionalTaskProvider<*>? {
    // A null provider adds nothing to this building pass, and the Swift check is made before the
    // system-header check.
    if (!SwiftSupport.getInstance(project).isSwiftEnabled) return null

    if (!FileSymbolTablesCache.shouldBuildTablesForAllSystemHeaders()) return null

    return CollectingTask(project, indicator, userData, OCWorkspace.getInstance(project).configurations)
  }
}
