package com.jetbrains.swift.swiftpm.execution.testing

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase

/** Runs the tests of a test target of a Swift package. */
class SwiftPackageManagerTestRunConfiguration(project: Project, factory: ConfigurationFactory, name: String)
  : SwiftPackageManagerRunConfigurationBase(project, factory, name)
