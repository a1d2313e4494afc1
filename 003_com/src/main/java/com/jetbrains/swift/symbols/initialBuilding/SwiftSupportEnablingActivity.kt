/*
 * Decides, once files are collected, whether Swift support is on for the project, then invalidates
 * the Swift module cache and bumps the symbol-tables modification count. The decision first uses a
 * Boolean stored under SwiftModuleCollectingActivity.CONTAINS_SWIFT_FILES, otherwise scans all
 * collected files for the Swift file type; in unit-test mode a mock module manager also turns
 * support on.
 */
package com.jetbrains.swift.symbols.initialBuilding

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.FileSymbolTablesCache
import com.jetbrains.cidr.lang.symbols.symtable.building.OCBuildingActivityProgressIndicator
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.swift.SwiftSupport
import com.jetbrains.swift.codeinsight.resolve.module.SwiftModuleManager
import com.jetbrains.swift.lang.parser.SwiftFileType
import com.jetbrains.swift.mock.SwiftMockModuleManager

class SwiftSupportEnablingActivity : OCInitialBuildingActivity {
  override fun getOrder(): OCInitialBuildingActivity.Order = OCInitialBuildingActivity.Order.AfterFileCollecting

  override fun build(indicator: OCBuildingActivityProgressIndicator, info: OCInitialBuildingInfo) {
    val project = info.project
    val support = SwiftSupport.getInstance(project)
    if (enableSwiftSupport(info)) {
      support.enableSwiftSupport()
    }
    else {
      support.disableSwiftSupport()
    }
    // Invalidation and the count bump run in both branches, after the support setting has changed.
    SwiftModuleManager.getInstance(project).invalidateModuleCache()
    // invokeAndWait blocks this building thread until the increment has run on the event dispatch
    // thread.
    ApplicationManager.getApplication().invokeAndWait {
      FileSymbolTablesCache.getInstance(project).incModificationCount()
    }
  }

  private fun enableSwiftSupport(info: OCInitialBuildingInfo): Boolean {
    if (containsSwiftFiles(info)) return true

    // Test-only path: with a SwiftMockModuleManager installed, support is enabled even without
    // Swift files.
    if (ApplicationManager.getApplication().isUnitTestMode() && SwiftModuleManager.getInstanceOrNull(info.getProject()) is SwiftMockModuleManager) return true

    return false
  }

  private fun containsSwiftFiles(info: OCInitialBuildingInfo): Boolean {
    val fromUserData = info.getUserData(SwiftModuleCollectingActivity.CONTAINS_SWIFT_FILES)
    // A stored value wins even when it is false, so the file scan below is skipped.
    if (fromUserData != null) return fromUserData

    val files = info.allFiles
    // Null is logged as an error and treated as having no Swift files, which leads build to
    // disable support.
    if (files == null) {
      OCLog.LOG.error("OCInitialBuildingInfo#allFiles are not expected to be null here.")
      return false
    }

    val typeRegistry = FileTypeRegistry.getInstance()
    return files.any { file -> typeRegistry.isFileOfType(file, SwiftFileType.INSTANCE) }
  }
}
