/*
 * Extension point for finding a resolve configuration's module maps and its products build
 * directory. The companion forwards each query to the registered collectors.
 */
package com.jetbrains.swift.swiftpm.sourcekit

import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import java.io.File

interface SwiftPackageModuleMapsCollector {
  fun collectModuleMapsTo(result: MutableSet<File>, configuration: OCResolveConfiguration)
  fun getProductsBuildDir(configuration: OCResolveConfiguration): File?

  companion object {
    private val EP = ExtensionPointName<SwiftPackageModuleMapsCollector>("swift.packageManager.modulemapsCollector")

    // Every collector adds into the same set owned by the caller, so a file reported by several
    // collectors is kept once.
    fun collectModuleMapsTo(result: MutableSet<File>, configuration: OCResolveConfiguration) {
      for (moduleMapsCollector in EP.extensionList) {
        moduleMapsCollector.collectModuleMapsTo(result, configuration)
      }
    }

    // The first non-null directory in extension list order wins. The result is null when no
    // collector returns one or when none are registered.
    fun getProductsBuildDir(configuration: OCResolveConfiguration): File? {
      for (moduleMapsCollector in EP.extensionList) {
        val productsBuildDir = moduleMapsCollector.getProductsBuildDir(configuration)
        if (productsBuildDir != null) {
          return productsBuildDir
        }
      }
      return null
    }
  }
}
