/*
 * Adds coverage figures to project view nodes for real Xcode references. For each node it finds
 * the project's coverage data manager and current suites bundle, resolves the reference to a PSI
 * directory or file, and asks the bundle's annotator for a summary string, which becomes the
 * node's location text.
 */
package com.jetbrains.cidr.execution.coverage.ui

import com.intellij.coverage.AbstractCoverageProjectViewNodeDecorator
import com.intellij.ide.projectView.PresentationData
import com.intellij.ide.projectView.ProjectViewNode
import com.intellij.psi.PsiDirectory
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem
import com.jetbrains.cidr.xcode.model.PBXReference
import com.jetbrains.cidr.xcode.model.PbxGroupPsiElement

class AppCodeCoverageProjectViewNodeDecorator : AbstractCoverageProjectViewNodeDecorator() {
    override fun decorate(node: ProjectViewNode<*>, presentation: PresentationData) {
        // A missing project, data manager or current bundle leaves the node undecorated.
        val project = node.project ?: return
        val dataManager = getCoverageDataManager(project) ?: return
        val coverageSuitesBundle = dataManager.currentSuitesBundle ?: return
        val annotator = coverageSuitesBundle.getAnnotator(project)
        val nodeValue = node.value

        if (nodeValue is PBXReference && !nodeValue.isVirtual) {
            var element = nodeValue.findPsiElement()

            // Groups are replaced by the directory they map to, so the directory branch below
            // applies to them.
            if (element is PbxGroupPsiElement) {
                element = element.directoryPsiElement as PsiFileSystemItem
            }

            val coverageStatsString = when (element) {
                is PsiDirectory -> annotator.getDirCoverageInformationString(
                    element,
                    coverageSuitesBundle,
                    dataManager
                )
                is PsiFile -> annotator.getFileCoverageInformationString(
                    element,
                    coverageSuitesBundle,
                    dataManager
                )
                else -> null
            }

            // When the element is neither directory nor file, or no string comes back, the node's
            // existing location text is kept.
            if (coverageStatsString != null) {
                presentation.locationString = coverageStatsString
            }
        }
    }
}
