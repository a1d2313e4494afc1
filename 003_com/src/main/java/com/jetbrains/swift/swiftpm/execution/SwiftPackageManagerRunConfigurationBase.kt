package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.Executor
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

  /** Running a package target goes through the launchers, which are not in the build yet: no state to run. */
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState? = null

  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration>? = null
}
