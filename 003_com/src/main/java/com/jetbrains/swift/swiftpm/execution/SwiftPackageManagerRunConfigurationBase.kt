package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.DefaultExecutionResult
import com.intellij.execution.DefaultExecutionTarget
import com.intellij.execution.ExecutionException
import com.intellij.execution.ExecutionResult
import com.intellij.execution.Executor
import com.intellij.execution.configurations.CommandLineState
import com.intellij.execution.impl.ConsoleViewImpl
import com.intellij.execution.runners.ProgramRunner
import com.intellij.psi.search.GlobalSearchScope
import com.jetbrains.swift.swiftpm.execution.testing.SwiftPackageManagerConfigurationLauncher
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.options.SettingsEditor
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrRunConfiguration
import com.jetbrains.cidr.execution.ExecutableData

/**
 * A run configuration of a Swift package target. The workspace generates one per target and drops generated ones whose
 * target is gone unless the user changed them ([isModified]).
 */
abstract class SwiftPackageManagerRunConfigurationBase(project: Project, factory: ConfigurationFactory, name: String)
  : CidrRunConfiguration<SwiftPackageManagerBuildConfiguration, SwiftPackageManagerBuildTarget>(project, factory, name) {

  /** The executable to run: the target's product; null for a library target. */
  var executableData: ExecutableData? = null

  /** Whether the user changed the configuration after the workspace generated it. */
  var isModified: Boolean = false

  override fun getHelper(): SwiftPackageManagerBuildConfigurationHelper = SwiftPackageManagerBuildConfigurationHelper(project)

  /** The package target the configuration builds; null when the package no longer has it. */
  val buildTarget: SwiftPackageManagerBuildTarget?
    get() = targetAndConfigurationData?.target?.let { helper.findTarget(it) }

  /**
   * Runs the target through the registered launcher for its execution target (executables; a library has none, so
   * there is nothing to run): the launcher's process with its output in a console.
   */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? {
    val target = buildTarget ?: throw ExecutionException("The package has no target $name")
    val launcher = SwiftPackageManagerConfigurationLauncher.getInstance(environment.executionTarget ?: DefaultExecutionTarget.INSTANCE,
                                                                        target.isExecutable)?.createLauncher(environment, this) ?: return null
    return object : CommandLineState(environment) {
      override fun execute(executor: Executor, runner: ProgramRunner<*>): ExecutionResult {
        val handler = launcher.startProcess(this)
        val console = ConsoleViewImpl(project, GlobalSearchScope.allScope(project), false, true)
        console.attachToProcess(handler)
        return DefaultExecutionResult(console, handler)
      }
    }
  }

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration>? = null
}
