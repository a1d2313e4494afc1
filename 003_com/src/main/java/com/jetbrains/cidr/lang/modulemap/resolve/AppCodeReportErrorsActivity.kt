package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Attachment
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.building.OCBuildingActivityProgressIndicator
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.swift.codeinsight.resolve.module.AppCodeSwiftModuleIOCache
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache

class AppCodeReportErrorsActivity : OCInitialBuildingActivity {
  override fun build(indicator: OCBuildingActivityProgressIndicator, userData: OCInitialBuildingInfo) {
    if (!isErrorReportingEnabled(userData.project)) return

    // Either report may be null. The Swift cache is only asked when it is the AppCode
    // implementation.
    val attachments =
      listOf(
        AppCodeModuleMapDiagnosticService.getInstance().reportMissingModuleMaps(userData.project),
        (SwiftModuleIOCache.getInstance() as? AppCodeSwiftModuleIOCache)?.reportMissingModules(userData.project)
      )
        .filterNotNull()
        .toTypedArray()

    if (attachments.isEmpty()) return

    // In tests the errors go to the checker rather than the log, so tests can assert on them.
    if (ApplicationManager.getApplication().isUnitTestMode) {
      val text = attachments.joinToString { attachment: Attachment -> attachment.name + "\n" + attachment.displayText + "\n\n" }
      AppCodeModuleErrorsTestChecker.registerError(userData.project, text)
    } else {
      OCLog.LOG.error("Errors during indexing project", *attachments)
    }
  }
}
