/*
 * Starts `swift test` for the configuration's test target and shows its output as a test tree. The
 * command runs from the folder that holds the target's manifest. Its filter comes from a scope
 * element built from the target name only. The environment configurator adjusts the command before
 * a colored process handler is created for it. Console properties come from the XCTest properties
 * provider for the environment's execution target, or for the default target when there is none.
 */
package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.ColoredProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.testframework.sm.SMTestRunnerConnectionUtil
import com.jetbrains.cidr.execution.testing.xctest.OCUnitConsolePropertiesProvider
import com.jetbrains.swift.SwiftCompilerSettings
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerEnvironmentConfigurator

/**
 * Runs the tests of a package's test target: `swift test --filter MODULE` in the package folder (built first), its
 * output read by the registered XCTest console properties' converter into the test tree.
 */
class SwiftPackageManagerTestCommandLineState(environment: ExecutionEnvironment,
                                              private val configuration: SwiftPackageManagerTestRunConfiguration) : CommandLineState(environment) {
  override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
    // The target is resolved here when the run starts, because getState returns this state without
    // checking it.
    val target = configuration.buildTarget ?: throw ExecutionException("The package has no test target ${configuration.name}")
    // Without a configured Swift compiler nothing can be started, so the run fails with this
    // message.
    val swift = SwiftCompilerSettings.getInstance().swiftCompiler ?: throw ExecutionException("The Swift toolchain is not set")
    val scope = SwiftPackageManagerTestScopeElement(target.name, null, null)
    val command = GeneralCommandLine(swift.absolutePath, "test", "--filter", scope.pattern).withWorkDirectory(target.manifest.parentFile)
    // This must come before the handler on the next lines, because a process handler built from a
    // command line starts the process from the command as it stands then.
    SwiftPackageManagerEnvironmentConfigurator.configure(command)
    val properties = OCUnitConsolePropertiesProvider.instance
      .createProperties(configuration, executor, environment.executionTarget ?: DefaultExecutionTarget.INSTANCE)
    val handler = ColoredProcessHandler(command)
    // The framework name from the properties selects which test framework reads the output into
    // the tree.
    val console = SMTestRunnerConnectionUtil.createAndAttachConsole(properties.testFrameworkName, handler, properties)
    return DefaultExecutionResult(console, handler)
  }
}
