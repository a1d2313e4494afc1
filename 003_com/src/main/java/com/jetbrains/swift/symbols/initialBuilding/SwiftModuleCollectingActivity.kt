/*
 * Decides, before symbol building, whether Swift modules need collecting, and returns a task
 * provider or null. It returns null when module-map cache building is off or Swift is disabled. In
 * unit tests with a mock module manager, it stores the mock items under SWIFT_MODULES_KEY for the
 * library loading activity and skips collecting. Otherwise the collector covers the forced
 * configurations, or all workspace configurations.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapCache
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.lang.symbols.symtable.building.OCWorkerActivity
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.lang.workspace.OCWorkspace
import com.jetbrains.swift.SwiftSupport
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.mock.SwiftMockModuleManager

internal class SwiftModuleCollectingActivity : OCWorkerActivity() {
  override fun getOrder(): OCInitialBuildingActivity.Order = OCInitialBuildingActivity.Order.BeforeSymbols


  override fun getProvider(project: Project, indicator: ProgressIndicator,
                           info: OCInitialBuildingInfo): AdditionalTaskProvider<*>? {
    if (!ModuleMapCache.shouldBuildCache()) return null
    if (!SwiftSupport.getInstance(project).isSwiftEnabled) return null

    // The test path both fills SWIFT_MODULES_KEY and suppresses the regular collector.
    if (setupModulesForTests(project, info)) return null

    // A list stored under CONFIGURATIONS_TO_BUILD overrides the workspace configurations, and an
    // empty list is not null, so it collects nothing.
    val configurationsToBuild = info.getUserData(CONFIGURATIONS_TO_BUILD)
                                ?: OCWorkspace.getInstance(project).configurations

    return SwiftSymbolBuildingWorkItemCollector(project, indicator, info, configurationsToBuild)
  }

  private fun setupModulesForTests(project: Project, info: OCInitialBuildingInfo): Boolean {
    if (!ApplicationManager.getApplication().isUnitTestMode) return false
    // If the manager is absent or is not a mock, this returns false and the normal collection path
    // runs.
    val moduleManager = SwiftModuleManager.getInstanceOrNull(project) as? SwiftMockModuleManager ?: return false

    val modules = moduleManager.collectMockModuleItems()
    info.putUserData(SWIFT_MODULES_KEY, modules)
    return true
  }

  companion object {
    val CONFIGURATIONS_TO_BUILD: Key<List<OCResolveConfiguration>> = Key.create("FORCE_CONFIGURATIONS_TO_BUILD")

    val CONTAINS_SWIFT_FILES: Key<Boolean> = Key.create("CONTAINS_SWIFT_FILES")
  }
}
