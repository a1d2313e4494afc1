/*
 * Console settings for XCTest-style output from Swift package test runs. They extend the OCUnit
 * console properties, mark stderr as present only on macOS, and supply a converter that resolves
 * test names through the Swift package test framework. The nested Provider lets the OCUnit
 * provider mechanism create these properties.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.ExecutionTarget
import com.intellij.execution.Executor
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.testframework.TestConsoleProperties
import com.intellij.execution.testframework.sm.runner.OutputToGeneralTestEventsConverter
import com.intellij.openapi.util.SystemInfo
import com.jetbrains.cidr.execution.testing.xctest.OCUnitConsoleProperties
import com.jetbrains.cidr.execution.testing.xctest.OCUnitConsolePropertiesProvider

class SwiftPackageManagerOCUnitConsoleProperties(config: RunConfiguration, executor: Executor, target: ExecutionTarget) :
    OCUnitConsoleProperties(config, executor, target) {
    init {
        // Set during construction, so the stderr flag follows the host platform: true on macOS and
        // false on every other system.
        isStdErrExists = SystemInfo.isMac
    }

    override fun createTestEventsConverter(testFrameworkName: String,
                                           consoleProperties: TestConsoleProperties): OutputToGeneralTestEventsConverter =
        SwiftPackageManagerOCUnitOutputToGeneralTestEventsConverter(this, testFrameworkName, consoleProperties)

    class Provider : OCUnitConsolePropertiesProvider {
        override fun createProperties(config: RunConfiguration,
                                      executor: Executor,
                                      target: ExecutionTarget): SwiftPackageManagerOCUnitConsoleProperties =
            SwiftPackageManagerOCUnitConsoleProperties(config, executor, target)
    }
}
