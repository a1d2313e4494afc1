/*
 * Builds symbols for the collected Swift modules in the BeforeSymbols phase by handing the
 * WorkItems from SWIFT_MODULES_KEY to a SwiftModuleSymbolBuildingProvider. It contributes no
 * provider while the zip-backed cache is being built or when no work items were stored.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCWorkerActivity
import com.jetbrains.cidr.zipcache.CidrZipBackedCache

@Suppress("UnstableApiUsage")
class SwiftModuleSymbolBuildingActivity : OCWorkerActivity() {
  override fun getOrder(): OCInitialBuildingActivity.Order = OCInitialBuildingActivity.Order.BeforeSymbols

  override fun getProvider(project: Project, indicator: ProgressIndicator,
                           info: OCInitialBuildingInfo): AdditionalTaskProvider<*>? {
    if (CidrZipBackedCache.buildingCache) return null
    val items = info.getUserData(SWIFT_MODULES_KEY) ?: return null
    return SwiftModuleSymbolBuildingProvider(indicator, info, items)
  }
}
