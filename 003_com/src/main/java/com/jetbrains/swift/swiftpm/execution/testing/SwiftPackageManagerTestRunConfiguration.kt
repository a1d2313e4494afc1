package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.Executor
import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.configurations.RunProfileState
import com.intellij.openapi.options.SettingsEditor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfigurationHelper
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase

/** Runs the tests of a test target of a Swift package. */
class SwiftPackageManagerTestRunConfiguration(project: Project, factory: ConfigurationFactory, name: String)
  : SwiftPackageManagerRunConfigurationBase(project, factory, name) {
  override fun getState(executor: Executor, environment: ExecutionEnvironment): RunProfileState =
    SwiftPackageManagerTestCommandLineState(environment, this)

  /** The test run configuration's page: its test target and the suite or test it runs. */
  override fun getConfigurationEditor(): SettingsEditor<out RunConfiguration> =
    SwiftPackageManagerTestRunConfigurationSettingsEditor(project, SwiftPackageManagerBuildConfigurationHelper.TestOnly(project))
}
