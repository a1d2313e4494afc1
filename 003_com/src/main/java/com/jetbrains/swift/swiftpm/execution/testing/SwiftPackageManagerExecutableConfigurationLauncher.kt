/*
 * Launcher choice for Swift package targets that are executables rather than tests. It creates a
 * SwiftPackageManagerLauncher for the run configuration.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionTarget
import com.intellij.execution.runners.ExecutionEnvironment
import com.jetbrains.cidr.PluginUtils
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerLauncher
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfiguration
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase

class SwiftPackageManagerExecutableConfigurationLauncher : SwiftPackageManagerConfigurationLauncher {
    /**
     * Only executable targets qualify. When CLion is present, any execution target is accepted;
     * otherwise only the default execution target is. For example, a test target with
     * isExecutableTarget false never matches.
     */
    override fun isApplicable(executionTarget: ExecutionTarget,
                              isExecutableTarget: Boolean): Boolean =
        isExecutableTarget && (PluginUtils.hasCLion() || executionTarget is DefaultExecutionTarget)

    /**
     * Expects a SwiftPackageManagerRunConfiguration. The cast throws ClassCastException for any
     * other subclass of the base.
     */
    override fun createLauncher(environment: ExecutionEnvironment,
                                configuration: SwiftPackageManagerRunConfigurationBase): CidrLauncher =
        SwiftPackageManagerLauncher(environment, configuration as SwiftPackageManagerRunConfiguration)
}
