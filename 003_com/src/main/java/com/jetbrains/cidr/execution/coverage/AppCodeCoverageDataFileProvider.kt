/*
 * Provides a local coverage data location for AppCode run configurations, and for Swift package
 * manager test configurations only when AppCode is present. The path is <system
 * dir>/CidrCoverage/<project name>/<configuration name>.<runner data file extension>. The
 * directory is created on each request.
 */
package com.jetbrains.cidr.execution.coverage

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.application.PathManagerEx
import com.intellij.util.io.createDirectories
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.execution.AppCodeRunConfiguration
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfiguration

class AppCodeCoverageDataFileProvider : CidrCoverageDataFileProvider() {
  override fun isAvailable(configuration: RunConfiguration, coverageRunnerId: String): Boolean {
    return configuration is AppCodeRunConfiguration ||
           configuration is SwiftPackageManagerTestRunConfiguration && PluginUtils.hasAppCode()
  }

  override fun getLocalCoverageDataPath(configuration: RunConfiguration): String {
    // Projects get separate directories, but configurations with the same name in one project map
    // to the same file.
    val cache = PathManagerEx.getAppSystemDir().resolve("CidrCoverage").resolve(configuration.project.name)
    return cache.createDirectories()
      .resolve("${configuration.name}.${CidrCoverageUtil.getCoverageRunner(configuration).dataFileExtension}")
      .toString()
  }
}
