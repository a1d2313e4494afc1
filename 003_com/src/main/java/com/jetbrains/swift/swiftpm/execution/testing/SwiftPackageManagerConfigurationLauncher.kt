/*
 * Extension point contract for choosing how a Swift package run configuration is launched. Each
 * registered implementation says whether it fits a given execution target and whether the package
 * target is executable. The first implementation that fits creates the CidrLauncher.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.extensions.ExtensionPointName
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase

interface SwiftPackageManagerConfigurationLauncher {
    fun isApplicable(executionTarget: ExecutionTarget, isExecutableTarget: Boolean): Boolean

    fun createLauncher(environment: ExecutionEnvironment,
                       configuration: SwiftPackageManagerRunConfigurationBase): CidrLauncher

    companion object {
        /**
         * Returns null when no registered extension accepts the pair. The first match in iteration
         * order wins when several fit.
         */
        fun getInstance(executionTarget: ExecutionTarget,
                        isExecutableTarget: Boolean): SwiftPackageManagerConfigurationLauncher? =
            EP_NAME.findFirstSafe { it.isApplicable(executionTarget, isExecutableTarget) }

        val EP_NAME = ExtensionPointName<SwiftPackageManagerConfigurationLauncher>("swift.packageManager.launcher")
    }
}
