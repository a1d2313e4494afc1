/*
 * Enables coverage data for Swift package test configurations when PluginUtils.hasAppCode is
 * false, and places the coverage JSON under the workspace build root.
 */
package com.jetbrains.swift.swiftpm.execution.coverage

import com.intellij.execution.configurations.RunConfiguration
import com.intellij.openapi.util.io.FileUtil
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.execution.coverage.CidrCoverageDataFileProvider
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerTestRunConfiguration
import java.io.File

class SwiftPackageManagerCoverageDataFileProvider : CidrCoverageDataFileProvider() {
  override fun isAvailable(configuration: RunConfiguration, coverageRunnerId: String): Boolean {
    return configuration is SwiftPackageManagerTestRunConfiguration && !PluginUtils.hasAppCode()
  }

  override fun getLocalCoverageDataPath(configuration: RunConfiguration): String? {
    val workspace = SwiftPackageManagerWorkspace.getInstance(configuration.project)
    // No build root gives no path; otherwise a build root /p/.build and package Foo give
    // /p/.build/debug/codecov/Foo.json, and a null state or name makes the !! throw.
    val buildRoot = workspace.buildRoot ?: return null
    val buildDir = File(buildRoot, "debug")
    return FileUtil.join(
        File(buildDir, "codecov").getAbsolutePath(),
        workspace.state!!.name!! + ".json")
  }
}
