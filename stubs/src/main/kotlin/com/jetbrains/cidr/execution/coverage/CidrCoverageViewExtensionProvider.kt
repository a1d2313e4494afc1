// Stand-in for the C-family engine: makes the coverage view extension of a workspace's projects.
package com.jetbrains.cidr.execution.coverage

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.coverage.view.CoverageViewManager
import com.intellij.openapi.project.Project

abstract class CidrCoverageViewExtensionProvider {
  abstract fun create(project: Project, suiteBundle: CoverageSuitesBundle, stateBean: CoverageViewManager.StateBean,
                      sourceFileExtensions: Collection<String>): CoverageViewExtension
}
