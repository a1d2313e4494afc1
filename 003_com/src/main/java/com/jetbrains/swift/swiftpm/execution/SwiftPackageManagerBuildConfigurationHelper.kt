package com.jetbrains.swift.swiftpm.execution

import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildConfigurationHelper
import com.jetbrains.swift.swiftpm.SwiftPackageManagerWorkspace

/** The targets of the open Swift package (from the workspace's state) and their build configurations. */
open class SwiftPackageManagerBuildConfigurationHelper(private val project: Project)
  : CidrBuildConfigurationHelper<SwiftPackageManagerBuildConfiguration, SwiftPackageManagerBuildTarget>() {

  override fun getTargets(): List<SwiftPackageManagerBuildTarget> =
    SwiftPackageManagerWorkspace.getInstance(project).state?.targets?.values?.toList() ?: emptyList()

  override fun getConfigurations(target: SwiftPackageManagerBuildTarget): List<SwiftPackageManagerBuildConfiguration> =
    target.buildConfigurations

  /** The package's test targets only: the targets a test configuration may run. */
  class TestOnly(project: Project) : SwiftPackageManagerBuildConfigurationHelper(project) {
    override fun getTargets(): List<SwiftPackageManagerBuildTarget> = super.getTargets().filter { it.isTest }
  }
}
