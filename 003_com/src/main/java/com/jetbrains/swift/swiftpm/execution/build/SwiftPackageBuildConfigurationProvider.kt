/*
 * Offers the build machinery one Swift package build configuration: the first build configuration
 * of the selected run configuration's target, when that run configuration is a Swift package one.
 * Nothing is offered for cleaning.
 */
package com.jetbrains.swift.swiftpm.execution.build

import com.intellij.execution.RunManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.execution.build.CidrBuildConfigurationProvider
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerBuildConfiguration
import com.jetbrains.swift.swiftpm.execution.SwiftPackageManagerRunConfigurationBase

@Suppress("UnstableApiUsage")
internal class SwiftPackageBuildConfigurationProvider : CidrBuildConfigurationProvider {

  override fun getBuildableConfigurations(project: Project): List<SwiftPackageManagerBuildConfiguration> {
    // getInstanceIfCreated does not create a RunManager; a missing manager, no selection or
    // another configuration type returns an empty list.
    val selectedConfig = (RunManager.getInstanceIfCreated(project)?.selectedConfiguration?.configuration as? SwiftPackageManagerRunConfigurationBase)
                           ?: return listOf()
    val lastBuildConfiguration = selectedConfig.buildTarget?.buildConfigurations?.firstOrNull()

    return listOfNotNull(lastBuildConfiguration)
  }

  override fun getCleanableConfigurations(project: Project): List<CidrBuildConfiguration> = listOf()
}
