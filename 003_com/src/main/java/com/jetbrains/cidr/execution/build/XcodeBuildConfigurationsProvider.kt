/*
 * Offers as buildable only the project's currently selected build configuration.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.openapi.project.Project
import com.intellij.util.containers.ContainerUtil
import com.jetbrains.cidr.execution.BuildConfigurationManager
import com.jetbrains.cidr.execution.CidrBuildConfiguration

class XcodeBuildConfigurationsProvider : CidrBuildConfigurationProvider {
  override fun getBuildableConfigurations(project: Project): List<CidrBuildConfiguration> {
    // With no selection the list is empty; otherwise it holds exactly that one configuration.
    return ContainerUtil.createMaybeSingletonList(BuildConfigurationManager.getInstance(project).selectedConfiguration)
  }
}
