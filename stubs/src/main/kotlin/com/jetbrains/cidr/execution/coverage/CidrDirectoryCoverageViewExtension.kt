// Stand-in for the C-family engine: the coverage view by directories of a workspace's sources.
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.coverage.view.CoverageViewManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.project.workspace.CidrWorkspace

abstract class CidrDirectoryCoverageViewExtension(@JvmField protected val myProject: Project,
                                                  protected val suiteBundle: CoverageSuitesBundle,
                                                  protected val stateBean: CoverageViewManager.StateBean,
                                                  protected val sourceFileExtensions: Collection<String>) : CoverageViewExtension() {
  abstract val workspace: CidrWorkspace
}
