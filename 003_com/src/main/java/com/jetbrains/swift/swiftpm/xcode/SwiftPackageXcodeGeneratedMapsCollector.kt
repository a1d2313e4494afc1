/*
 * Finds Xcode-generated module maps and the products build directory for a resolve configuration,
 * starting from index directories recorded in XcodeMetaData. Both lookups go through
 * appendPlatformSpecificName, so a directory is returned only when its platform-qualified folder
 * exists on disk. The products folder is named after the build configuration of the currently
 * selected run configuration.
 */
package com.jetbrains.swift.swiftpm.xcode

import com.intellij.execution.RunManager
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase
import com.jetbrains.swift.swiftpm.sourcekit.SwiftPackageModuleMapsCollector
import java.io.File

class SwiftPackageXcodeGeneratedMapsCollector : SwiftPackageModuleMapsCollector {
  companion object {
    private const val GENERATED_MODULEMAPS = "GeneratedModuleMaps"
  }

  override fun collectModuleMapsTo(result: MutableSet<File>, configuration: OCResolveConfiguration) {
    // A missing directory yields null from either step, so nothing is added to result.
    getModuleMapsDir(configuration)?.listFiles()?.let {
      for (file in it) {
        // Only files with the modulemap extension are collected; other entries are skipped.
        if (FileUtil.extensionEquals(file.absolutePath, "modulemap")) {
          result.add(file)
        }
      }
    }
  }

  override fun getProductsBuildDir(configuration: OCResolveConfiguration): File? {
    val productsDir = XcodeMetaData.getInstance(configuration).derivedProductsBuildIndexDir ?: return null
    val configurationName =
      RunManager.getInstance(configuration.project).selectedConfiguration?.configuration.let {
        when (it) {
          is AppCodeRunConfiguration -> it.targetAndConfigurationData?.configurationName
          is SwiftPackageManagerRunConfigurationBase -> "Debug"
          else -> null
        }
      } ?: return null
    return appendPlatformSpecificName(productsDir, configurationName, configuration)
  }

  private fun getModuleMapsDir(configuration: OCResolveConfiguration): File? {
    val intermediatesDir = XcodeMetaData.getInstance(configuration).derivedIntermediatesIndexDir ?: return null
    return appendPlatformSpecificName(intermediatesDir, GENERATED_MODULEMAPS, configuration)
  }
}
