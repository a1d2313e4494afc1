package com.jetbrains.swift.swiftpm.execution

import com.intellij.execution.configurations.ConfigurationFactory
import com.intellij.openapi.project.Project

/** Runs an executable (or builds a library) target of a Swift package. */
class SwiftPackageManagerRunConfiguration(project: Project, factory: ConfigurationFactory, name: String)
  : SwiftPackageManagerRunConfigurationBase(project, factory, name)
