/*
 * Opens Xcode projects and workspaces as IDE projects. The input can be a project or workspace
 * file, or a directory. The functions findProjectFileIfNeeded and findProjectFile pick a single
 * file from it. The top-level openProjectAsync checks that file with the shared helper and marks
 * it. It then opens the file's parent directory through ProjectManagerEx, using a beforeOpen hook.
 * doOpenProject is the blocking entry point, and it runs the suspend path under modal progress
 * when called on the EDT.
 */
package com.jetbrains.cidr.project

import com.intellij.ide.impl.OpenProjectTask
import com.intellij.ide.impl.runUnderModalProgressIfIsEdt
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.fileTypes.FileTypeRegistry
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ex.ProjectManagerEx
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.jetbrains.cidr.AppCodeBundle
import com.jetbrains.cidr.CidrProjectApplicationVersion
import com.jetbrains.cidr.CidrProjectOpenProcessor
import com.jetbrains.cidr.EarlyProjectDirListener
import com.jetbrains.cidr.ProjectOpenHelper
import com.jetbrains.cidr.fileTypes.XcodeProjFileType
import com.jetbrains.cidr.fileTypes.XcodeWorkspaceFileType
import com.jetbrains.cidr.fus.CidrWorkspaceUsageCounterCollector
import com.jetbrains.cidr.xcode.model.XcodeMetaData
import com.jetbrains.swift.swiftpm.project.SwiftPackageManagerProjectOpenProcessor
import org.jetbrains.annotations.TestOnly

class XcodeProjectOpenProcessor : CidrProjectOpenProcessor(helper) {
    override val name: String
        get() = AppCodeBundle.message("xcode")

    override fun canOpenProject(file: VirtualFile): Boolean {
        // Folders that the Swift Package Manager processor can open are refused here, even when
        // they also hold an Xcode project.
        return findProjectFile(file) != null &&
                !SwiftPackageManagerProjectOpenProcessor.canOpenProjectFile(file)
    }

    fun linkToExistingProject(virtualFile: VirtualFile, project: Project) {
        // If no single project or workspace file can be found, nothing is linked.
        val file = findProjectFileIfNeeded(virtualFile) ?: return

        helper.linkToExistingProject(project, file)
    }

    override fun doOpenProject(virtualFile: VirtualFile, projectToClose: Project?, forceOpenInNewFrame: Boolean): Project =
        runUnderModalProgressIfIsEdt {
            // A null result from the async open surfaces here as a NullPointerException, for
            // example when no single project file is found.
            openProjectAsync(virtualFile, projectToClose, forceOpenInNewFrame)!!
        }

    override suspend fun openProjectAsync(
        virtualFile: VirtualFile,
        projectToClose: Project?,
        forceOpenInNewFrame: Boolean
    ): Project? {
        // The resolved file is passed both as the file to open and as the data stored with the
        // mark.
        val projectFile = findProjectFileIfNeeded(virtualFile) ?: return null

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
            // Each call builds a new processor, and every processor shares the same top-level
            // helper.
            return XcodeProjectOpenProcessor()
        }

        @TestOnly
        fun findProjectFileInTest(projectDir: VirtualFile): VirtualFile? {
            return findProjectFile(projectDir)
        }
    }
}

/**
 * The key name is taken from the XcodeMetaData class name.
 */
private val FILE_TO_OPEN_KEY = Key.create<VirtualFile>(XcodeMetaData::class.java.name + ".FILE_TO_OPEN_KEY")

/**
 * The shared helper decides support from the file type registered for the file name alone, so
 * directories with a workspace or project name pass too.
 */
val helper = ProjectOpenHelper(FILE_TO_OPEN_KEY, object : ProjectOpenHelper.SupportedFileChecker {
    override fun isSupportedFile(file: VirtualFile): Boolean {
        val fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(file.nameSequence)
        return isSupportedFile(fileType)
    }

    private fun isSupportedFile(type: FileType): Boolean {
        return type === XcodeProjFileType.INSTANCE || type === XcodeWorkspaceFileType.INSTANCE
    }
})

/** Opens the project located in the parent directory of [virtualFile], if the file is an Xcode project or workspace. */
internal suspend fun openProjectAsync(
    virtualFile: VirtualFile,
    projectToClose: Project?,
    forceOpenInNewFrame: Boolean,
    data: VirtualFile?,
    runBeforeOpenCallback: ((Project) -> Boolean)?,
): Project? {
    // Unsupported files return null before anything is marked or opened.
    if (!helper.isSupportedFile(virtualFile)) return null
    helper.markFileToOpen(virtualFile, data)

    // The project is opened on the parent directory, not on the project or workspace file itself.
    val baseDir = virtualFile.parent

    val options =
        OpenProjectTask {
            this.projectToClose = projectToClose
            this.forceOpenInNewFrame = forceOpenInNewFrame
            runConfigurators = true
            // The application info is set up before the optional callback runs. A missing callback
            // counts as true, so the open goes on.
            beforeOpen = { project ->
                CidrProjectApplicationVersion.getInstance(project).initializeApplicationInfo()
                runBeforeOpenCallback?.invoke(project) ?: true
            }
        }

    val earlyProjectDirListener = ApplicationManager.getApplication().getService(EarlyProjectDirListener::class.java)
    // The finally block clears the base directory even if opening throws or is cancelled.
    earlyProjectDirListener?.setBaseDir(baseDir.canonicalPath)
    return try {
        ProjectManagerEx.getInstanceEx().openProjectAsync(baseDir.toNioPath(), options)
    } finally {
        earlyProjectDirListener?.setBaseDir(null)
    }
}

/**
 * The callback logs the project creation under "Xcode" and always returns true, so it never stops
 * the open.
 */
internal fun beforeProjectOpenCallback(): (Project) -> Boolean =
    {
      CidrWorkspaceUsageCounterCollector.logProjectCreated("Xcode", it)
      true
    }


internal fun findProjectFileIfNeeded(
        projectFileCandidate: VirtualFile): VirtualFile? =
    if (helper.isSupportedFile(projectFileCandidate)) {
        projectFileCandidate
    } else {
        // Gives null when no single workspace or project is found.
        findProjectFile(projectFileCandidate)
    }

internal fun findProjectFile(projectDir: VirtualFile): VirtualFile? {
    // The directory's children are the candidates. The directory itself is added as well, so a
    // directory that is itself a workspace or project can be matched.
    val fileCandidates: MutableList<VirtualFile> = ArrayList(projectDir.children.asList())
    if (projectDir.isDirectory) {
        fileCandidates.add(projectDir)
    }
    val workspaceFiles = findFiles(fileCandidates, XcodeWorkspaceFileType.INSTANCE)
    // Workspaces win over projects. With A.xcworkspace and B.xcodeproj, the result is A. With two
    // workspaces, the result is null and projects are never checked.
    if (workspaceFiles.size == 1) {
        return workspaceFiles[0]
    } else if (workspaceFiles.size > 1) {
        return null  // multiple workspaces
    }
    val projectFiles = findFiles(fileCandidates, XcodeProjFileType.INSTANCE)
    // With no workspace, exactly one project file is needed; zero or several give null.
    return if (projectFiles.size == 1) projectFiles[0] else null
}

private fun findFiles(files: List<VirtualFile>, fileType: FileType): List<VirtualFile> {
    return files.filter { FileTypeRegistry.getInstance().isFileOfType(it, fileType) }
}
