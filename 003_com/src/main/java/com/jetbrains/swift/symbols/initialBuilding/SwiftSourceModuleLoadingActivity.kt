/*
 * Runs before symbols are built, passing the indicator, the building info and the module list
 * stored under SWIFT_MODULES_KEY to SwiftModuleLoadingProvider.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCWorkerActivity

class SwiftSourceModuleLoadingActivity : OCWorkerActivity() {
  override fun getOrder(): OCInitialBuildingActivity.Order = OCInitialBuildingActivity.Order.BeforeSymbols

  override fun getProvider(
    project: Project,
    indicator: ProgressIndicator,
    info: OCInitialBuildingInfo,
  ): AdditionalTaskProvider<*>? {
    // The elvis return inside the argument list skips creating the provider when no module list
    // was stored.
    return SwiftModuleLoadingProvider(indicator, info, info.getUserData(SWIFT_MODULES_KEY) ?: return null)
  }
}
