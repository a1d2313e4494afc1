/*
 * Starts an executable package target by running the configured Swift compiler with `run` in the
 * folder that holds the target's Package.swift. The run configuration's program parameters are
 * appended, every registered environment configurator then adjusts the command line, and the
 * output goes to a colored process handler.
 */
package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.ExecutionException
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.configurations.ParametersList
import com.intellij.execution.process.ColoredProcessHandler
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrLauncher
import com.jetbrains.swift.SwiftCompilerSettings

/**
 * Runs the executable product of a package target: `swift run PRODUCT` in the package folder (built first as
 * `swift build` does), with the configuration's program parameters.
 */
class SwiftPackageManagerLauncher(private val environment: ExecutionEnvironment,
                                  private val configuration: SwiftPackageManagerRunConfiguration) : CidrLauncher() {
  override fun getProject(): Project = configuration.project

  override fun createProcess(state: CommandLineState): ProcessHandler {
    // Fails with an execution error, before any process is made, when the configuration has no
    // build target.
    val target = configuration.buildTarget ?: throw ExecutionException("The package has no target ${configuration.name}")
    val swift = SwiftCompilerSettings.getInstance().swiftCompiler ?: throw ExecutionException("The Swift toolchain is not set")
    // Runs the product name when a product lists the target and the target name otherwise: with no
    // product and a target App, the command is `swift run App`.
    val command = GeneralCommandLine(swift.absolutePath, "run", target.productName ?: target.name).withWorkDirectory(target.manifest.parentFile)
    configuration.programParameters?.let { command.addParameters(ParametersList().apply { addParametersString(it) }.list) }
    SwiftPackageManagerEnvironmentConfigurator.configure(command)
    return ColoredProcessHandler(command)
  }
}
