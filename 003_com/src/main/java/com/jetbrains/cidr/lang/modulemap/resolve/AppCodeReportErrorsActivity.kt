/*
 * Runs as an initial building step that gathers attachments about module maps and Swift modules
 * that had to be built, then reports them together. In unit-test mode the text goes to a test
 * checker; otherwise it is logged as one error that carries every attachment. The helpers here
 * gate reporting on a registry flag and format each attachment.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.registry.Registry
import com.jetbrains.cidr.lang.OCLog
import com.jetbrains.cidr.lang.symbols.symtable.building.OCBuildingActivityProgressIndicator
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingActivity
import com.jetbrains.cidr.lang.symbols.symtable.building.OCInitialBuildingInfo
import com.jetbrains.cidr.xcode.Xcode
import com.jetbrains.cidr.zipcache.CidrZipCache
import com.jetbrains.swift.codeinsight.resolve.module.AppCodeSwiftModuleIOCache
import com.jetbrains.swift.codeinsight.resolve.module.iocache.SwiftModuleIOCache

class AppCodeReportErrorsActivity : OCInitialBuildingActivity {
  override fun build(indicator: OCBuildingActivityProgressIndicator, userData: OCInitialBuildingInfo) {
    if (!isErrorReportingEnabled(userData.project)) return

    val attachments =
      listOf(
        AppCodeModuleMapDiagnosticService.getInstance().reportMissingModuleMaps(userData.project),
        (SwiftModuleIOCache.getInstance() as? AppCodeSwiftModuleIOCache)?.reportMissingModules(userData.project)
      )
        .filterNotNull()
        .toTypedArray()

    // With zero attachments nothing was recorded, so nothing is logged or registered.
    if (attachments.isEmpty()) return

    if (ApplicationManager.getApplication().isUnitTestMode) {
      val text = attachments.joinToString { attachment: Attachment -> attachment.name + "\n" + attachment.displayText + "\n\n" }
      AppCodeModuleErrorsTestChecker.registerError(userData.project, text)
    } else {
      OCLog.LOG.error("Errors during indexing project", *attachments)
    }
  }
}

internal fun isErrorReportingEnabled(project: Project): Boolean {
  return Registry.`is`("appcode.report.missing.prebuilt.modules")
}

internal fun createErrorInfo(set: MutableSet<*>, zipCache: CidrZipCache, errorName: String): Attachment? {
  // Entries are turned into strings and sorted; for example {"b", "a"} is written as "a\nb".
  val filesToReport: List<String> = set.toList().map { it.toString() }.sorted()
  if (filesToReport.isEmpty()) {
    return null
  }

  val attachmentText = StringBuilder()
    .append("Xcode version: ").append(Xcode.getInstance().displayVersion).append('\n')

  val cacheRoot = zipCache.zipCacheRoot
  // Without a cache root only the header lines are written, and the file list is left out.
  if (cacheRoot == null) {
    attachmentText.append("Zip cache for $zipCache is missing")
  }
  else {
    attachmentText.append("Zip cache for $zipCache is present: ").append(cacheRoot.path)
      .append("\n\n")
    filesToReport.joinTo(attachmentText, "\n")
  }

  return Attachment(errorName, attachmentText.toString())
}
