package com.jetbrains.cidr.project

import com.intellij.ide.impl.runUnderModalProgressIfIsEdt
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.CidrProjectOpenProcessor
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectOpenProcessor
import org.jetbrains.annotations.TestOnly

class XcodeProjectOpenProcessor : CidrProjectOpenProcessor(helper) {
    override val name: String
        get() = AppCodeBundle.message("xcode")

    override fun canOpenProject(file: VirtualFile): Boolean {
        // A directory that the Swift package opener accepts is left to it, even when it also holds
        // an Xcode project.
        return findProjectFile(file) != null &&
                !SwiftPackageManagerProjectOpenProcessor.canOpenProjectFile(file)
    }

    fun linkToExistingProject(virtualFile: VirtualFile, project: Project) {
        // Does nothing when no project file is found.
        val file = findProjectFileIfNeeded(virtualFile) ?: return

        helper.linkToExistingProject(project, file)
    }

    /**
     * On the EDT this blocks under modal progress. The !! throws when no project file is found or
     * opening yields null.
     */
    override fun doOpenProject(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project =
        runUnderModalProgressIfIsEdt {
            openProjectAsync(virtualFile, projectToClose, forceOpenInNewFrame)!!
        }

    override suspend fun openProjectAsync(
        virtualFile: VirtualFile,
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean
    ): Project? {
        val projectFile = findProjectFileIfNeeded(virtualFile) ?: return null

        // The located project file is opened, not the file that was passed in.
        return openProjectAsync(
            projectFile,
            projectToClose,
            forceOpenInNewFrame,
            projectFile,
            beforeProjectOpenCallback()
        )
    }

    companion object {
        @JvmStatic
        fun getInstance(): XcodeProjectOpenProcessor {
            // Each call builds a new processor, so no shared instance is kept.
            return XcodeProjectOpenProcessor()
        }

        @TestOnly
        fun findProjectFileInTest(projectDir: VirtualFile): VirtualFile? {
            return findProjectFile(projectDir)
        }
    }
}
