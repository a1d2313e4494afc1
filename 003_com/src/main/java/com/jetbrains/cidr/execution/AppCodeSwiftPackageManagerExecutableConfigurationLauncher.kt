/*
 * Supplies the launcher for Swift package executable targets in AppCode. It applies only when the
 * target is executable, AppCode is present and the execution target is an AppCodeExecutionTarget.
 * It then wraps the configuration in an AppCodeLauncher.
 */
package com.jetbrains.cidr.execution

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfiguration
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerConfigurationLauncher

class AppCodeSwiftPackageManagerExecutableConfigurationLauncher : SwiftPackageManagerConfigurationLauncher {
  override fun isApplicable(executionTarget: ExecutionTarget, isExecutableTarget: Boolean): Boolean {
    return isExecutableTarget && PluginUtils.hasAppCode() && executionTarget is AppCodeExecutionTarget
  }

  override fun createLauncher(environment: ExecutionEnvironment, configuration: SwiftPackageManagerRunConfigurationBase): CidrLauncher {
    // The cast throws ClassCastException for any other SwiftPackageManagerRunConfigurationBase
    // subtype.
    return AppCodeLauncher(configuration as SwiftPackageManagerRunConfiguration)
  }
}
