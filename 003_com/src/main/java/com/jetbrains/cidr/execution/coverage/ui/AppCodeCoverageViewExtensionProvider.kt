/*
 * Supplies the coverage view with the shared directory-based coverage extension, bound to the
 * Xcode project model.
 */
package com.jetbrains.cidr.execution.coverage.ui

import com.intellij.coverage.CoverageSuitesBundle
import com.intellij.coverage.view.CoverageViewExtension
import com.intellij.coverage.view.CoverageViewManager
import com.intellij.openapi.project.Project
import com.jetbrains.cidr.execution.coverage.CidrCoverageViewExtensionProvider
import com.jetbrains.cidr.execution.coverage.CidrDirectoryCoverageViewExtension
import com.jetbrains.cidr.project.workspace.CidrWorkspace
import com.jetbrains.cidr.xcode.model.XcodeMetaData

class AppCodeCoverageViewExtensionProvider : CidrCoverageViewExtensionProvider() {
    override fun create(
        project: Project,
        suiteBundle: CoverageSuitesBundle,
        stateBean: CoverageViewManager.StateBean,
        sourceFileExtensions: Collection<String>
    ): CoverageViewExtension {
        // The anonymous subclass only overrides the workspace, so the base extension resolves it
        // through the XcodeMetaData instance of myProject on each access.
        return object : CidrDirectoryCoverageViewExtension(project, suiteBundle, stateBean, sourceFileExtensions) {
            override val workspace: CidrWorkspace
                get() = XcodeMetaData.getInstance(myProject)
        }
    }
}
