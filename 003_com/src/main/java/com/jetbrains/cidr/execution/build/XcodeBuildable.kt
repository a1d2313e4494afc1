/*
 * Describes a buildable Xcode target, meaning the project, configuration, destination and scheme
 * that XcodeBuildData.createFrom reads to assemble a build.
 */
package com.jetbrains.cidr.execution.build

import com.intellij.openapi.project.Project
import com.jetbrains.apple.sdk.ArchitectureValue
import com.jetbrains.cidr.execution.BuildDestination
import com.jetbrains.cidr.execution.CidrBuildConfiguration
import com.jetbrains.cidr.lang.workspace.OCResolveConfiguration
import com.jetbrains.cidr.xcode.model.PBXProjectFile

interface XcodeBuildable {
  val project: Project
  val projectFile: PBXProjectFile?
  val buildConfiguration: CidrBuildConfiguration
  val resolveConfiguration: OCResolveConfiguration?
  val destination: BuildDestination

  val realBuildArchitecturesForXcodeBuild: Set<ArchitectureValue>

  /**
   * A null scheme makes XcodeBuildData.createFrom fail with an ExecutionException.
   */
  val schemeName: String?

  val isForTest: Boolean

  val displayString: String
}
