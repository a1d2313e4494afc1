/*
 * Collects, per project, lines that describe Xcode module-map roots being built, and hands them
 * over as one diagnostic attachment. The manager helper registers the lines; the error-report
 * activity drains them.
 */
package com.jetbrains.cidr.lang.modulemap.resolve

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.KeyWithDefaultValue
import com.jetbrains.cidr.lang.modulemap.ModuleMapRoot
import com.jetbrains.cidr.lang.modulemap.serialization.ModuleMapBundledCache
import com.jetbrains.cidr.lang.modulemap.symbols.ModuleMapCache
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.util.concurrent.ConcurrentHashMap

@Service
class AppCodeModuleMapDiagnosticService {

  companion object {
    fun getInstance(): AppCodeModuleMapDiagnosticService = service<AppCodeModuleMapDiagnosticService>()
  }

  /**
   * Kept as project user data, with a concurrent set as the default value, so several threads can
   * add to it.
   */
  private val missingModuleMaps: KeyWithDefaultValue<MutableSet<String>> =
    KeyWithDefaultValue.create("appcode.missingModuleMaps") { ConcurrentHashMap.newKeySet() }

  fun registerBuildingNewModuleMapForXcodeRoot(root: ModuleMapRoot, configuration: OCResolveConfiguration) {
    // A line is recorded only when cache building is on and the registry flag for reporting is
    // set.
    if (!ModuleMapCache.shouldBuildCache()) return
    val project = configuration.project
    if (!isErrorReportingEnabled(project)) return

    val platform = ModuleMapPlatformTypeProvider.getPlatform(configuration)
    val message = "platform = [$platform] root = [${root.root}] rootId = [${root.id}]"
    missingModuleMaps.get(configuration.project) += message
  }

  fun reportMissingModuleMaps(project: Project): Attachment? {
    val attachment = createErrorInfo(missingModuleMaps.get(project), ModuleMapBundledCache.getInstance(), "ModuleMaps Diagnostics")
    // Clearing the key drops the lines already reported, so later registrations start a new set.
    project.putUserData(missingModuleMaps, null)
    return attachment
  }
}
