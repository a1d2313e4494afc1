// Stand-in for the C-family engine: a project task of one build configuration.
package com.jetbrains.cidr.execution.build.tasks

import com.intellij.task.ProjectTask
import com.jetbrains.cidr.execution.CidrBuildConfiguration

interface CidrConfigurationTask : ProjectTask {
  val buildConfiguration: CidrBuildConfiguration
}
