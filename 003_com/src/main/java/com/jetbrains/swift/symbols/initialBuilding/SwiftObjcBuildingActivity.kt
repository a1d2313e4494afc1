/*
 * Schedules an Objective-C task provider for the Swift modules stored under
 * SWIFT_MODULES_WITH_BRIDGING_SYMBOLS_KEY in the building info, unless tables are not being built
 * for all system headers.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCWorkerActivity

class SwiftObjcBuildingActivity : OCWorkerActivity() {
  override fun getProvider(project: Project, indicator: ProgressIndicator, userData: OCInitialBuildingInfo): AdditionalTaskProvider<*>? {
    if (!FileSymbolTablesCache.shouldBuildTablesForAllSystemHeaders()) return null

    // A missing list and an empty list both return null, so ObjcTaskProvider is only created with
    // at least one module.
    val modules = userData.getUserData(SWIFT_MODULES_WITH_BRIDGING_SYMBOLS_KEY)?.takeIf { it.isNotEmpty() } ?: return null

    return ObjcTaskProvider(indicator, modules)
  }
}
